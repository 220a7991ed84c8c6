/*
 * Produces pseudo-random ints from a seed of up to 256 ints. The constructor copies the seed into
 * results and calls scramble, which mixes eight running values through results and then memory,
 * then calls refill to fill results with the first batch. next hands out results from index 255
 * downward and calls refill for a new batch once they run out. How many steps the loops in refill
 * and scramble take depends on PacketBuffer.isReverseOrder().
 */
package unnamed;

public final class IsaacRandom {

	private final int[] results;
	private final int[] memory = new int[256];
	private int remaining;
	private int accumulator;
	private int lastResult;
	private int counter;

	public IsaacRandom(int[] seed) {
		results = new int[256];
		// A seed longer than 256 ints makes arraycopy throw; a shorter one leaves the remaining
		// slots zero.
		System.arraycopy(seed, 0, results, 0, seed.length);
		scramble();
	}
	/**
	 *
	 * @return a pseudo-random number
	 */
	public int next() {
		// The post-decrement means that when remaining is 1 the call returns results[0] and leaves
		// 0; the next call refills and restarts at 255, so each batch yields indices 255 down to
		// 0.
		if (remaining-- == 0) {
			refill();
			remaining = 255;
		}
		return results[remaining];
	}

	private void refill() {
		int i, x, y;
		boolean b = PacketBuffer.isReverseOrder();
		// counter rises once per refill, so successive batches start from a different lastResult.
		lastResult += ++counter;
		i = 0;
		while (i < 256) {
			x = memory[i];
			// The shift applied to accumulator cycles with i mod 4: left 13, right 6, left 2,
			// right 16.
			if ((i & 3) == 0) {
				accumulator ^= accumulator << 13;
			} else if ((i & 3) == 1) {
				accumulator ^= accumulator >>> 6;
			} else if ((i & 3) == 2) {
				accumulator ^= accumulator << 2;
			} else if ((i & 3) == 3) {
				accumulator ^= accumulator >>> 16;
			}
			// Addition binds before &, so the index is (i + 128) & 0xff, e.g. i = 200 gives 72.
			accumulator += memory[i + 128 & 0xff];
			// (x & 0x3fc) >> 2 equals bits 2 to 9 of x, always an index in 0..255.
			memory[i] = y = memory[(x & 0x3fc) >> 2] + accumulator + lastResult;
			// Bits 10 to 17 of y select the entry, and the output is chained into lastResult for
			// the next step.
			results[i] = lastResult = memory[(y >> 8 & 0x3fc) >> 2] + x;
			i++;
			if (!b) break;
		}
	}

	private void scramble() {
		int i, a = -1640531527, b = -1640531527, d = -1640531527, e = -1640531527, f = -1640531527, g = -1640531527, h = -1640531527, k = -1640531527;
		boolean bit = PacketBuffer.isReverseOrder();
		i = 0;
		// This loop mixes the eight equal starting values with no seed input.
		while (i < 4) {
			a ^= b << 11;
			e += a;
			b += d;
			b ^= d >>> 2;
			f += b;
			d += e;
			d ^= e << 8;
			g += d;
			e += f;
			e ^= f >>> 16;
			h += e;
			f += g;
			f ^= g << 10;
			k += f;
			g += h;
			g ^= h >>> 4;
			a += g;
			h += k;
			h ^= k << 8;
			b += h;
			k += a;
			k ^= a >>> 9;
			d += k;
			a += b;
			i++;
			if (!bit) break;
		}
		i = 0;
		while (i < 256) {
			a += results[i];
			b += results[i + 1];
			d += results[i + 2];
			e += results[i + 3];
			f += results[i + 4];
			g += results[i + 5];
			h += results[i + 6];
			k += results[i + 7];
			a ^= b << 11;
			e += a;
			b += d;
			b ^= d >>> 2;
			f += b;
			d += e;
			d ^= e << 8;
			g += d;
			e += f;
			e ^= f >>> 16;
			h += e;
			f += g;
			f ^= g << 10;
			k += f;
			g += h;
			g ^= h >>> 4;
			a += g;
			h += k;
			h ^= k << 8;
			b += h;
			k += a;
			k ^= a >>> 9;
			d += k;
			a += b;
			memory[i] = a;
			memory[i + 1] = b;
			memory[i + 2] = d;
			memory[i + 3] = e;
			memory[i + 4] = f;
			memory[i + 5] = g;
			memory[i + 6] = h;
			memory[i + 7] = k;
			i += 8;
			if (!bit) break;
		}
		i = 0;
		// A second pass over memory feeds the first pass's output back through the same mixing.
		while (i < 256) {
			a += memory[i];
			b += memory[i + 1];
			d += memory[i + 2];
			e += memory[i + 3];
			f += memory[i + 4];
			g += memory[i + 5];
			h += memory[i + 6];
			k += memory[i + 7];
			a ^= b << 11;
			e += a;
			b += d;
			b ^= d >>> 2;
			f += b;
			d += e;
			d ^= e << 8;
			g += d;
			e += f;
			e ^= f >>> 16;
			h += e;
			f += g;
			f ^= g << 10;
			k += f;
			g += h;
			g ^= h >>> 4;
			a += g;
			h += k;
			h ^= k << 8;
			b += h;
			k += a;
			k ^= a >>> 9;
			d += k;
			a += b;
			memory[i] = a;
			memory[i + 1] = b;
			memory[i + 2] = d;
			memory[i + 3] = e;
			memory[i + 4] = f;
			memory[i + 5] = g;
			memory[i + 6] = h;
			memory[i + 7] = k;
			i += 8;
			if (!bit) break;
		}
		refill();
		// Set to 256 rather than 255 so the first next call decrements to 255 and returns
		// results[255] without refilling.
		remaining = 256;
	}
}
