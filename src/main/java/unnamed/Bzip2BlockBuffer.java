/*
 * Holds bzip2 decoding tables sized for up to six Huffman tables of 258 symbols and 18002
 * selectors, plus a block array of 100000 bytes per unit of the constructor argument. The tt link
 * array is created lazily by ensureTt.
 */
package unnamed;

final class Bzip2BlockBuffer {
    final boolean[] inUse = new boolean[256];
    final byte[] seqToUnseq = new byte[256];
    final byte[] selector = new byte[18002];
    final byte[] selectorMtf = new byte[18002];
    final int[] unzftab = new int[256];
    final int[][] limit = new int[6][258];
    final int[][] base = new int[6][258];
    final int[][] perm = new int[6][258];
    final int[] minLens = new int[6];
    final int[] cftab = new int[257];
    final char[] charBuffer = new char[256];
    final char[][] charTable = new char[6][258];
    final byte[] lens = new byte[6];
    int[] tt;
    byte[] block;
    private static final String tag;

    static {
	// Decodes the obfuscated tag string.
	char[] chars = "".toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    int key;
	    switch (i % 7) {
	    case 0:
		key = 56;
		break;
	    case 1:
		key = 126;
		break;
	    case 2:
		key = 97;
		break;
	    case 3:
		key = 21;
		break;
	    case 4:
		key = 5;
		break;
	    case 5:
		key = 40;
		break;
	    default:
		key = 111;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ (67 ^ key));
	}
	tag = new String(chars).intern();
    }

    Bzip2BlockBuffer(int i) {
	// An argument of 9 gives 900000 bytes.
	block = new byte[100000 * i];
	if (Status.code() == 0) {
	    Flags.set(tag);
	}
    }

    /**
     * Keeps the current tt when it already holds at least i ints. Otherwise it swaps in a new
     * zeroed array of exactly i entries, dropping the old contents.
     */
    final int[] ensureTt(int i) {
	if (tt == null || tt.length < i)
	    tt = new int[i];
	return tt;
    }
}
