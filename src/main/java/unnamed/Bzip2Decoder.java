/*
 * Decompresses bzip2 block data from a byte array into a caller's buffer. decompress resets the
 * one shared Bzip2State under its lock, then calls decodeBlocks. For each block, decodeBlocks
 * reads the header, the used-byte bitmap, the selectors and the Huffman tables through readBits.
 * It undoes the Huffman, move-to-front and zero-run stages into the static tt, adds inverse
 * Burrows-Wheeler links and calls emitBlock. emitBlock follows those links and expands runs into
 * the output. Decoding ends at the end-of-stream marker, or once a block does not fit in the
 * remaining output.
 */
package unnamed;

public final class Bzip2Decoder {

	private static final Bzip2State bzip2State;
	private static final String tag;

	static {
		// Decodes the obfuscated tag string.
		char[] chars = "".toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 46;
				break;
			case 1:
				key = 44;
				break;
			case 2:
				key = 37;
				break;
			case 3:
				key = 22;
				break;
			case 4:
				key = 8;
				break;
			case 5:
				key = 107;
				break;
			default:
				key = 89;
				break;
			}
			chars[i] = (char) (chars[i] ^ (21 ^ key));
		}
		tag = new String(chars).intern();
		bzip2State = new Bzip2State();
	}

	/**
	 * Returns the number of bytes written, which is at most outLen. Each call resets the cursors
	 * and counters and starts reading a block header at inputOffset.
	 */
	public static int decompress(byte[] output, int outLen, byte[] input, int inLen, int inputOffset) {
		// Every call locks the same state object, so calls run one at a time.
		synchronized (bzip2State) {
			bzip2State.input = input;
			bzip2State.inputPos = inputOffset;
			bzip2State.output = output;
			bzip2State.outPos = 0;
			bzip2State.availableBytes = inLen;
			bzip2State.outRemaining = outLen;
			bzip2State.bitCount = 0;
			bzip2State.bitBuffer = 0;
			bzip2State.bytesReadLow = 0;
			bzip2State.bytesReadHigh = 0;
			bzip2State.totalOutLow = 0;
			bzip2State.totalOutHigh = 0;
			bzip2State.blockCount = 0;
			Bzip2Decoder.decodeBlocks(bzip2State);
			return outLen - bzip2State.outRemaining;
		}
	}

	// Writes the decoded block to the output, expanding runs of four or more equal bytes.
	private static void emitBlock(Bzip2State state) {
		int tPos = state.tPos;
		int current = state.current;
		byte[] output = state.output;
		int repeat = state.repeatCount;
		byte runByte = state.runByte;
		int talloctt[] = Bzip2State.tt;
		int blockPos = state.blockPos;
		int outPos = state.outPos;
		String debug = Flags.get();
		int remaining = state.outRemaining;
		// blockPos already counts the byte that decodeBlocks reads before this call, so the block
		// is used up when blockPos reaches nblock + 1.
		int end = state.nblock + 1;
		int initialRemaining = remaining;
		outer: while (true) {
			// Flushes a pending run of repeat copies of runByte. If the output fills, the
			// unwritten count stays in repeat, or repeat is set to 1 for the final copy.
			if (repeat > 0) {
				do {
					if (remaining == 0 && debug == null)
						break outer;
					if (repeat == 1 && debug == null)
						break;
					output[outPos] = runByte;
					repeat--;
					outPos++;
					remaining--;
				} while (debug == null);
				if (remaining == 0) {
					repeat = 1;
					if (debug == null)
						break;
				}
				output[outPos] = runByte;
				outPos++;
				remaining--;
			}
			boolean single = true;
			while (true) {
				if (single) {
					single = false;
					if (blockPos == end) {
						repeat = 0;
						if (debug == null)
							break;
					}
					// Starts a new run: runByte takes current, and the next link gives the
					// following byte. A different byte means runByte is written exactly once.
					runByte = (byte) current;
					int entry = talloctt[tPos];
					byte next = (byte) (entry & 0xff);
					tPos = entry >> 8;
					blockPos++;
					if (next != current) {
						current = next;
						if (remaining == 0) {
							repeat = 1;
							if (debug == null)
								break;
						}
						output[outPos] = runByte;
						outPos++;
						remaining--;
						single = true;
						if (debug == null)
							continue;
					}
					// Two equal bytes in a row: check for a longer run.
					if (blockPos != end && debug == null)
						continue;
					if (remaining == 0) {
						repeat = 1;
						if (debug == null)
							break;
					}
					output[outPos] = runByte;
					outPos++;
					remaining--;
					single = true;
					if (debug == null)
						continue;
				}
				// Two equal bytes have been seen. A third equal byte raises repeat to 3. A
				// mismatch or the block end leaves the count so far for the flush at the top of
				// the outer loop.
				repeat = 2;
				int entry = talloctt[tPos];
				byte next = (byte) (entry & 0xff);
				tPos = entry >> 8;
				run: {
					if (++blockPos != end) {
						if (next != current) {
							current = next;
							if (debug == null)
								break run;
						}
						repeat = 3;
						int secondEntry = talloctt[tPos];
						byte secondNext = (byte) (secondEntry & 0xff);
						tPos = secondEntry >> 8;
						if (++blockPos != end) {
							if (secondNext != current) {
								current = secondNext;
								if (debug == null)
									break run;
							}
							// Four equal bytes are followed by the count of further repeats.
							int countEntry = talloctt[tPos];
							byte extra = (byte) (countEntry & 0xff);
							int countPos = countEntry >> 8;
							blockPos++;
							// For example, four equal bytes followed by a count byte of 3 give
							// repeat 7, so seven copies are written. The byte after the count
							// becomes current.
							repeat = (extra & 0xff) + 4;
							int nextEntry = talloctt[countPos];
							current = (byte) (nextEntry & 0xff);
							tPos = nextEntry >> 8;
							blockPos++;
						}
					}
				}
				if (debug != null)
					break;
				continue outer;
			}
			break;
		}
		int totalLow = state.totalOutLow;
		// The output total is a two-int counter. The high word is incremented when the addition
		// leaves the low word smaller than before.
		state.totalOutLow += initialRemaining - remaining;
		if(state.totalOutLow < totalLow)
			state.totalOutHigh++;
		// Saves the loop locals back into the state.
		state.runByte = runByte;
		state.repeatCount = repeat;
		state.blockPos = blockPos;
		state.current = current;
		Bzip2State.tt = talloctt;
		state.tPos = tPos;
		state.output = output;
		state.outPos = outPos;
		state.outRemaining = remaining;
	}

	private static void decodeBlocks(Bzip2State state) {
		int minC = 0;
		int[] limit = null;
		String debug = Flags.get();
		int[] base = null;
		int[] perm = null;
		// The block size is fixed at one unit, so a tt created here holds 100000 entries. No
		// stream header is parsed, so the input must start at a block.
		state.blockSize100k = 1;
		if (Bzip2State.tt == null)
			Bzip2State.tt = new int[state.blockSize100k * 100000];
		boolean more = true;
		while (more) {
			// 0x17 starts the end-of-stream marker.
			if (readByte(state) == 23)
				return;
			// Rest of the block magic and the block CRC.
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			// The block magic is skipped unchecked, and the four CRC bytes that follow are read
			// and discarded.
			state.blockCount++;
			readByte(state);
			readByte(state);
			readByte(state);
			readByte(state);
			state.randomised = readBit(state) != 0;
			if (state.randomised)
				SystemInfo.monitor.report(tag);
			state.origPtr = 0;
			byte ptrByte = readByte(state);
			// origPtr is assembled big-endian from three bytes. For example, 0x00 0x01 0x02 gives
			// 258.
			state.origPtr = state.origPtr << 8 | ptrByte & 0xff;
			ptrByte = readByte(state);
			state.origPtr = state.origPtr << 8 | ptrByte & 0xff;
			ptrByte = readByte(state);
			state.origPtr = state.origPtr << 8 | ptrByte & 0xff;
			int i = 0;
			// Each of these 16 bits marks a range of 16 byte values that has its own bitmap
			// following.
			while (i < 16) {
				byte bit = readBit(state);
				state.inUse16[i] = bit == 1;
				i++;
				if (debug != null)
					break;
			}
			i = 0;
			while (i < 256) {
				state.inUse[i] = false;
				i++;
				if (debug != null)
					break;
			}
			i = 0;
			while (i < 16) {
				// For a marked range i, bit j marks value i*16+j. For example, range 4 with bit 1
				// set marks value 65.
				if (state.inUse16[i]) {
					int j = 0;
					do {
						if (j >= 16)
							break;
						if (readBit(state) == 1)
							state.inUse[(i << 4) + j] = true;
						j++;
					} while (debug == null);
				}
				i++;
				if (debug != null)
					break;
			}
			buildSeqToUnseq(state);
			// The alphabet is the two run symbols, nInUse-1 move-to-front indices above zero, and
			// one end-of-block symbol.
			int alphaSize = state.nInUse + 2;
			int nGroups = readBits(3, state);
			int nSels = readBits(15, state);
			i = 0;
			while (i < nSels) {
				int j = 0;
				// Each selector is unary coded: its value is the number of 1 bits before a 0.
				while (readBit(state) != 0 || debug != null) {
					j++;
					if (debug != null)
						break;
				}
				state.selectorMtf[i] = (byte) j;
				i++;
				if (debug != null)
					break;
			}
			byte[] pos = new byte[6];
			byte slot = 0;
			while (slot < nGroups) {
				pos[slot] = slot;
				slot++;
				if (debug != null)
					break;
			}
			// Undo the move-to-front coding of the selectors.
			i = 0;
			while (i < nSels) {
				byte v = state.selectorMtf[i];
				// For example, with pos [0,1,2] and v = 2, tmp is 2, pos becomes [2,0,1] and the
				// selector is 2.
				byte tmp = pos[v];
				while (v > 0) {
					pos[v] = pos[v - 1];
					v--;
					if (debug != null)
						break;
				}
				pos[0] = tmp;
				state.selector[i] = tmp;
				i++;
				if (debug != null)
					break;
			}
			// Delta-coded code lengths of each table.
			i = 0;
			while (i < nGroups) {
				// Each symbol's length starts from the previous one. A bit pair 10 adds one, 11
				// subtracts one, and a lone 0 ends the symbol. For example, a start of 5 with bits
				// 10 10 0 gives 7.
				int curr = readBits(5, state);
				int t = 0;
				while (t < alphaSize) {
					while (readBit(state) != 0 || debug != null) {
						if (readBit(state) == 0) {
							curr++;
							if (debug != null)
								curr--;
						} else
							curr--;
						if (debug != null)
							break;
					}
					state.len[i][t] = (byte) curr;
					t++;
					if (debug != null)
						break;
				}
				i++;
				if (debug != null)
					break;
			}
			i = 0;
			// The shortest and longest code lengths bound the table construction and the initial
			// bit read while decoding.
			while (i < nGroups) {
				byte minLen = 32;
				byte maxLen = 0;
				int t = 0;
				while (t < alphaSize) {
					if (state.len[i][t] > maxLen)
						maxLen = state.len[i][t];
					if (state.len[i][t] < minLen)
						minLen = state.len[i][t];
					t++;
					if (debug != null)
						break;
				}
				createDecodeTables(state.limit[i],
						state.base[i], state.perm[i],
						state.len[i], minLen, maxLen, alphaSize);
				state.minLens[i] = minLen;
				i++;
				if (debug != null)
					break;
			}
			// Symbols 0 and 1 are run symbols, and 2..nInUse stand for move-to-front indices
			// 1..nInUse-1, so nInUse + 1 is free to mark the end of the block.
			int endOfBlock = state.nInUse + 1;
			int groupIndex = -1;
			int groupPos = 0;
			i = 0;
			while (i <= 255) {
				state.unzftab[i] = 0;
				i++;
				if (debug != null)
					break;
			}
			// Lays out 16 lists of 16 entries at the end of mtfa, so list k starts at 3840 + 16k
			// and holds values 16k..16k+15. This leaves 3840 slots in front for moving entries to
			// the front.
			int mtfPos = 4095;
			int high = 15;
			while (high >= 0) {
				int low = 15;
				while (low >= 0) {
					state.mtfa[mtfPos] = (byte) ((high << 4) + low);
					mtfPos--;
					low--;
					if (debug != null)
						break;
				}
				state.mtfBase[high] = mtfPos + 1;
				high--;
				if (debug != null)
					break;
			}
			// count is the number of bytes decoded into tt so far, and it becomes nblock.
			int count = 0;
			// Each selector covers 50 symbols.
			if (groupPos == 0) {
				groupIndex++;
				groupPos = 50;
				byte group = state.selector[groupIndex];
				minC = state.minLens[group];
				limit = state.limit[group];
				perm = state.perm[group];
				base = state.base[group];
			}
			groupPos--;
			int zn = minC;
			// Canonical Huffman decode: read minC bits, then add one bit at a time until the code
			// is no greater than the limit for its length.
			int zvec = readBits(zn, state);
			while (zvec > limit[zn]) {
				zn++;
				zvec = zvec << 1 | readBit(state);
				if (debug != null)
					break;
			}
			// base[zn] maps a code of length zn to its index in perm.
			int nextSym = perm[zvec - base[zn]];
			symbols: while (nextSym != endOfBlock) {
				if (nextSym == 0 || nextSym == 1) {
					// Run of the front byte, coded in bijective base 2.
					int es = -1;
					int weight = 1;
					while (true) {
						runLength: {
							if (nextSym == 0) {
								// Run symbols encode a count in bijective base 2: symbol 0 adds
								// weight, symbol 1 adds twice weight, and weight doubles each
								// time. For example, 0 then 1 gives -1+1+4 = 4, and the increment
								// below makes 5 copies.
								es += weight;
								if (debug == null)
									break runLength;
							}
							if (nextSym == 1)
								es += weight << 1;
						}
						weight <<= 1;
						if (groupPos == 0) {
							groupIndex++;
							groupPos = 50;
							byte group = state.selector[groupIndex];
							minC = state.minLens[group];
							limit = state.limit[group];
							perm = state.perm[group];
							base = state.base[group];
						}
						groupPos--;
						zn = minC;
						zvec = readBits(zn, state);
						while (zvec > limit[zn]) {
							zn++;
							zvec = zvec << 1 | readBit(state);
							if (debug != null)
								break;
						}
						nextSym = perm[zvec - base[zn]];
						if (nextSym != 0 && nextSym != 1) {
							es++;
							// A run always repeats the byte at the front of the move-to-front
							// lists, and that list is left unchanged.
							byte uc = state.seqToUnseq[state.mtfa[state.mtfBase[0]] & 0xff];
							state.unzftab[uc & 0xff] += es;
							while (es > 0) {
								Bzip2State.tt[count] = uc & 0xff;
								count++;
								es--;
								if (debug != null)
									break;
							}
							if (debug != null)
								break;
							continue symbols;
						}
					}
				}
				// Symbols 2 and up stand for move-to-front index nextSym-1.
				int nn = nextSym - 1;
				byte uc;
				mtf: {
					// Index within the front list: the entries before it are shifted back, four at
					// a time and then one at a time, and uc goes to the front.
					if (nn < 16) {
						int front = state.mtfBase[0];
						uc = state.mtfa[front + nn];
						while (nn > 3) {
							int z = front + nn;
							state.mtfa[z] = state.mtfa[z - 1];
							state.mtfa[z - 1] = state.mtfa[z - 2];
							state.mtfa[z - 2] = state.mtfa[z - 3];
							state.mtfa[z - 3] = state.mtfa[z - 4];
							nn -= 4;
							if (debug != null)
								break;
						}
						while (nn > 0) {
							state.mtfa[front + nn] = state.mtfa[front + nn - 1];
							nn--;
							if (debug != null)
								break;
						}
						state.mtfa[front] = uc;
						if (debug == null)
							break mtf;
					}
					// Deeper index: the entry is taken out of list lno. Then each earlier list
					// hands its last entry to the front of the next list, and uc is put in a new
					// slot before list 0.
					int lno = nn >> 4;
					int off = state.mtfBase[lno] + (nn & 0xf);
					uc = state.mtfa[off];
					while (off > state.mtfBase[lno]) {
						state.mtfa[off] = state.mtfa[off - 1];
						off--;
						if (debug != null)
							break;
					}
					state.mtfBase[lno]++;
					while (lno > 0) {
						state.mtfBase[lno]--;
						state.mtfa[state.mtfBase[lno]] = state.mtfa[state.mtfBase[lno - 1] + 16 - 1];
						lno--;
						if (debug != null)
							break;
					}
					state.mtfBase[0]--;
					state.mtfa[state.mtfBase[0]] = uc;
					// The front list ran out of room: lay the lists out again from the end.
					if (state.mtfBase[0] == 0) {
						// Copies the 256 entries back to the tail in list order, restoring the
						// initial layout with the current order.
						int dst = 4095;
						int hi = 15;
						while (hi >= 0) {
							int lo = 15;
							while (lo >= 0) {
								state.mtfa[dst] = state.mtfa[state.mtfBase[hi] + lo];
								dst--;
								lo--;
								if (debug != null)
									break;
							}
							state.mtfBase[hi] = dst + 1;
							hi--;
							if (debug != null)
								break;
						}
					}
				}
				// tt gets the real byte value, and unzftab counts each value for the cumulative
				// table.
				state.unzftab[state.seqToUnseq[uc & 0xff] & 0xff]++;
				Bzip2State.tt[count] = state.seqToUnseq[uc & 0xff] & 0xff;
				count++;
				if (groupPos == 0) {
					groupIndex++;
					groupPos = 50;
					byte group = state.selector[groupIndex];
					minC = state.minLens[group];
					limit = state.limit[group];
					perm = state.perm[group];
					base = state.base[group];
				}
				groupPos--;
				zn = minC;
				zvec = readBits(zn, state);
				while (zvec > limit[zn]) {
					zn++;
					zvec = zvec << 1 | readBit(state);
					if (debug != null)
						break;
				}
				nextSym = perm[zvec - base[zn]];
				if (debug != null)
					break;
			}
			state.repeatCount = 0;
			state.runByte = 0;
			// After the prefix sum, cftab[b] is the number of bytes in the block smaller than b.
			// For example, counts of 2 for value 10 and 1 for value 20 give cftab[20] = 2.
			state.cftab[0] = 0;
			i = 1;
			while (i <= 256) {
				state.cftab[i] = state.unzftab[i - 1];
				i++;
				if (debug != null)
					break;
			}
			i = 1;
			while (i <= 256) {
				state.cftab[i] += state.cftab[i - 1];
				i++;
				if (debug != null)
					break;
			}
			// Build the inverse Burrows-Wheeler links in the upper bits of tt.
			i = 0;
			while (i < count) {
				byte uc = (byte) (Bzip2State.tt[i] & 0xff);
				// The i-th occurrence order is kept by incrementing cftab. The low 8 bits keep the
				// byte, and the upper bits take the position i of the next byte.
				Bzip2State.tt[state.cftab[uc & 0xff]] |= i << 8;
				state.cftab[uc & 0xff]++;
				i++;
				if (debug != null)
					break;
			}
			// The walk starts from the link of origPtr. The first byte read here becomes current
			// before emitBlock runs.
			state.tPos = Bzip2State.tt[state.origPtr] >> 8;
			state.blockPos = 0;
			state.tPos = Bzip2State.tt[state.tPos];
			state.current = (byte) (state.tPos & 0xff);
			state.tPos >>= 8;
			state.blockPos++;
			state.nblock = count;
			emitBlock(state);
			// The next block is decoded only if this block was emitted in full with no run
			// pending.
			more = state.blockPos == state.nblock + 1 && state.repeatCount == 0;
			if (debug != null)
				return;
		}
	}

	private static byte readByte(Bzip2State state) {
		return (byte) readBits(8, state);
	}

	private static byte readBit(Bzip2State state) {
		return (byte) readBits(1, state);
	}

	/**
	 * Reads count bits from the most significant end. For example, with bitCount 5 and low bits
	 * 10110, reading 3 yields (buffer >> 2) & 7 = 5 and leaves 2 bits. Bytes are added only when
	 * too few bits remain.
	 */
	private static int readBits(int count, Bzip2State state) {
		String debug = Flags.get();
		while (true) {
			if (state.bitCount >= count) {
				int bits = state.bitBuffer >> state.bitCount - count & (1 << count) - 1;
				state.bitCount -= count;
				if (debug == null)
					return bits;
			}
			// The older bits shifted high in bitBuffer are masked off when read.
			state.bitBuffer = state.bitBuffer << 8 | state.input[state.inputPos] & 0xff;
			state.bitCount += 8;
			state.inputPos++;
			state.availableBytes--;
			state.bytesReadLow++;
			// Two-int count of bytes consumed, with a carry when the low word wraps to zero.
			if (state.bytesReadLow == 0)
				state.bytesReadHigh++;
		}
	}

	/**
	 * Packs the used byte values into seqToUnseq in ascending order. For example, inUse at 65 and
	 * 97 gives seqToUnseq [65, 97] and nInUse 2.
	 */
	private static void buildSeqToUnseq(Bzip2State state) {
		String debug = Flags.get();
		state.nInUse = 0;
		for (int i = 0; i < 256; i++) {
			if (state.inUse[i]) {
				state.seqToUnseq[state.nInUse] = (byte) i;
				state.nInUse++;
			}
			if (debug != null)
				break;
		}
	}

	/**
	 * Builds canonical Huffman tables: perm lists the symbols by length and then index, limit[n]
	 * is the largest code of length n, and base[n] turns a code into a perm index. For example,
	 * lengths 1, 2, 2 give perm [0,1,2], limit[1] = 0, limit[2] = 3 and base[2] = 1, so code 10
	 * (2) decodes to perm[1].
	 */
	private static void createDecodeTables(int[] limit, int[] base,
			int[] perm, byte[] length, int minLen, int maxLen, int alphaSize) {
		int i = 0;
		int permIndex = 0;
		String debug = Flags.get();
		for (i = minLen; i <= maxLen; i++) {
			int symbol = 0;
			do {
				if (symbol >= alphaSize)
					break;
				if (length[symbol] == i) {
					perm[permIndex] = symbol;
					permIndex++;
				}
				symbol++;
			} while (debug == null);
			if (debug != null)
				break;
		}
		i = 0;
		while (i < 23) {
			base[i] = 0;
			i++;
			if (debug != null)
				break;
		}
		i = 0;
		while (i < alphaSize) {
			// base[n+1] first counts the symbols of length n, and the prefix sum turns that into
			// the number of symbols shorter than n.
			base[length[i] + 1]++;
			i++;
			if (debug != null)
				break;
		}
		i = 1;
		while (i < 23) {
			base[i] += base[i - 1];
			i++;
			if (debug != null)
				break;
		}
		i = 0;
		while (i < 23) {
			limit[i] = 0;
			i++;
			if (debug != null)
				break;
		}
		int code = 0;
		i = minLen;
		while (i <= maxLen) {
			// Adding the count for length i and subtracting one gives the last code of that
			// length. Shifting left moves on to codes one bit longer.
			code += base[i + 1] - base[i];
			limit[i] = code - 1;
			code <<= 1;
			i++;
			if (debug != null)
				break;
		}
		i = minLen + 1;
		while (i <= maxLen) {
			// The first code of length i is (limit[i-1]+1) << 1. Subtracting the symbols before it
			// gives the offset into perm.
			base[i] = (limit[i - 1] + 1 << 1) - base[i];
			i++;
			if (debug != null)
				break;
		}
	}
}
