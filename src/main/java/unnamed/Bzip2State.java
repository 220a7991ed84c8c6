/*
 * Mutable state for one bzip2 decoding run: the input cursor and bit buffer, output cursor and
 * counters, per-block Huffman and move-to-front tables, and the run position that emitBlock saves
 * between steps.
 */
package unnamed;

final class Bzip2State {

	final int[] unzftab = new int[256];
	final int[] cftab = new int[257];
	final boolean[] inUse = new boolean[256];
	final boolean[] inUse16 = new boolean[16];
	final byte[] seqToUnseq = new byte[256];
	final byte[] mtfa = new byte[4096];
	final int[] mtfBase = new int[16];
	final byte[] selector = new byte[18002];
	final byte[] selectorMtf = new byte[18002];
	final byte[][] len = new byte[6][258];
	final int[][] limit = new int[6][258];
	final int[][] base = new int[6][258];
	final int[][] perm = new int[6][258];
	final int[] minLens = new int[6];
	byte[] input;
	int inputPos;
	int availableBytes;
	int bytesReadLow;
	int bytesReadHigh;
	byte[] output;
	int outPos;
	int outRemaining;
	int totalOutLow;
	int totalOutHigh;
	byte runByte;
	int repeatCount;
	boolean randomised;
	int bitBuffer;
	int bitCount;
	int blockSize100k;
	int blockCount;
	int origPtr;
	int tPos;
	int current;
	int blockPos;
	int nInUse;
	int nblock;
	/**
	 * tt is static and so shared by all instances. Each entry holds a byte in its low 8 bits and a
	 * link to the next position above them.
	 */
	public static int[] tt = null;
}
