/*
 * Byte buffer with a cursor, position, that the read and write methods move past the bytes they
 * touch. Alongside big-endian values it covers little-endian and mixed byte orders, bytes offset
 * by 128 or negated, variable-length smarts, strings ended by byte 10, and bit reads bracketed by
 * startBitAccess and endBitAccess. acquire hands out pooled or new buffers, and the static
 * reverseOrder flag is read by several loops.
 */
package unnamed;

import client.applet.SystemInfo;
import java.math.BigInteger;

public final class PacketBuffer extends StringNode {

    /**
     * bitMasks[n] has the low n bits set for n from 0 to 31, and entry 32 is -1, all bits;
     * readBits indexes it by a bit count, so bitMasks[3] is 7.
     */
    private static final int[] bitMasks = {
            0, 1, 3, 7, 15, 31, 63, 127, 255, 511,
            1023,
            2047, 4095, 8191, 16383, 32767, 65535,
            0x1ffff, 0x3ffff, 0x7ffff, 0xfffff, 0x1fffff, 0x3fffff,
            0x7fffff,
            0xffffff, 0x1ffffff, 0x3ffffff, 0x7ffffff, 0xfffffff,
            0x1fffffff,
            0x3fffffff, Integer.MAX_VALUE, -1
    };
    /**
     * Filled at class load: for each byte value the loop shifts right eight times, XORing in the
     * constant whenever the low bit was 1.
     */
    public static long[] crcTable = new long[256];
    private final static ObjectStack bufferPool = new ObjectStack();
    private static int poolSize;
    public byte[] data;
    /**
     * Index of the next byte; nothing checks it against data.length, so running past the end
     * throws ArrayIndexOutOfBoundsException.
     */
    public int position;
    public int bitPosition;
    public IsaacRandom cipher;
    /**
     * Set true at class load; while it stays true, isNormalOrder is false and the loops that test
     * either one run to completion.
     */
    private static boolean reverseOrder;

    static {
        setReverseOrder(true);
        for (int n = 0; n < 256; n++) {
            long crc = n;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 1L) == 1L) {
                    crc = crc >>> 1 ^ 0xc96c5795d7870f42L;
                } else {
                    crc >>>= 1;
                }
            }
            crcTable[n] = crc;
        }
    }

    public PacketBuffer(int size) {
        position = 0;
        data = new byte[size];
    }

    public PacketBuffer() {
    }

    /**
     * Keeps the given array itself, so writes through this buffer change the caller's array.
     */
    public PacketBuffer(byte[] data) {
        this.data = data;
        position = 0;
    }


    public int readUnsignedByte() {
        return 0xff & data[position++];
    }


    /**
     * Moves position first and then reads the three bytes behind it, most significant first: 01 02
     * 03 gives 0x010203.
     */
    public int readMedium() {
        position += 3;
        return ((data[position - 3] & 0xFF) << 16)
                | ((data[position - 2] & 0xFF) << 8) | (data[position - 1] & 0xFF);
    }


    public void writeByte(int value) {
        data[position++] = (byte) value;
    }

    /**
     * A pooled buffer comes back with position 0 but its old bytes left in place; when none is
     * pooled, a new 2560000-byte buffer is made outside the lock.
     */
    public static PacketBuffer acquire() {
        PacketBuffer buffer = null;
        synchronized (bufferPool) {
            if (poolSize > 0) {
                poolSize--;
                buffer = (PacketBuffer) bufferPool.pop();
            }
            if (buffer != null) {
                buffer.position = 0;
                return buffer;
            }
        }
        buffer = new PacketBuffer();
        buffer.position = 0;
        buffer.data = new byte[2560000];
        return buffer;
    }

    /**
     * Big-endian and signed: results above 32767 wrap down, so bytes FF FE give 65534 - 65536 =
     * -2.
     */
    public int readSignedShort() {
        position += 2;
        int value = ((data[position - 2] & 0xFF) << 8)
                + (data[position - 1] & 0xFF);
        if (value > 32767) {
            value -= 65536;
        }
        return value;
    }

    public void writeUnsignedByte(int value) {
        data[position++] = (byte) value;
    }

    /**
     * Adds cipher.next() before storing, so cipher must be set first or this throws
     * NullPointerException.
     */
    public void writeKeyedByte(int value) {
        data[position++] = (byte) (value + cipher.next());
    }

    /**
     * Each smart of 32767 adds 32767, and the next smart that is not 32767 ends the sum: 32767
     * then 5 gives 32772 when reverseOrder is true.
     */
    public int readBigSmart() {
        boolean reverse = isReverseOrder();
        int total = 0;
        int value;
        while ((value = readSmart()) == 32767) {
            total += 32767;
            if (!reverse)
                break;
        }
        return total += value;
    }

    public void writeShort(int value) {
        data[position++] = (byte) (value >> 8);
        data[position++] = (byte) value;
    }

    public void writeShortLE(int value) {
        data[position++] = (byte) value;
        data[position++] = (byte) (value >> 8);
    }

    public void writeMedium(int value) {
        data[position++] = (byte) (value >> 16);
        data[position++] = (byte) (value >> 8);
        data[position++] = (byte) value;
    }


    public void writeInt(int value) {
        data[position++] = (byte) (value >> 24);
        data[position++] = (byte) (value >> 16);
        data[position++] = (byte) (value >> 8);
        data[position++] = (byte) value;
    }


    public void writeIntLE(int value) {
        data[position++] = (byte) value;
        boolean normal = isNormalOrder();
        data[position++] = (byte) (value >> 8);
        data[position++] = (byte) (value >> 16);
        data[position++] = (byte) (value >> 24);
        if (LinkNode.getCounter() == 0)
            setReverseOrder(!normal);
    }

    public void writeLong(long value) {
        data[position++] = (byte) (value >> 56);
        boolean normal = isNormalOrder();
        data[position++] = (byte) (value >> 48);
        data[position++] = (byte) (value >> 40);
        data[position++] = (byte) (value >> 32);
        data[position++] = (byte) (value >> 24);
        data[position++] = (byte) (value >> 16);
        data[position++] = (byte) (value >> 8);
        data[position++] = (byte) value;
        if (normal)
            LinkNode.setCounter(LinkNode.checkCounter() + 1);
    }

    /**
     * Writes the bytes of s.getBytes(), then byte 10, which readString treats as the terminator.
     */
    public void writeString(String s) {
        byte[] bytes = s.getBytes();
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
        data[position++] = (byte) 10;
    }

    public void writeBytesRange(byte[] bytes, int offset, int length) {
        boolean normal = isNormalOrder();
        for (int i = offset; i < offset + length; i++) {
            data[position++] = bytes[i];
            if (normal)
                break;
        }
    }

    /**
     * Back-fills a one-byte length placeholder that precedes length payload bytes: placeholder at
     * 10, five bytes written, position 16, so data[16 - 5 - 1] = 5. Only the low eight bits of
     * length are kept.
     */
    public void patchByte(int length) {
        data[position - length - 1] = (byte) length;
    }

    public int readByteRaw() {
        return 0xff & data[position++];
    }

    public byte readByte() {
        return data[position++];
    }

    public int readUnsignedShort() {
        position += 2;
        return ((data[position - 2] & 0xff) << 8)
                + (data[position - 1] & 0xff);
    }

    public int readSignedShortChecked() {
        position += 2;
        int value = ((data[position - 2] & 0xff) << 8)
                + (data[position - 1] & 0xff);
        if (value > 32767) {
            value -= 65536;
        }
        return value;
    }

    public int readUnsignedMedium() {
        position += 3;
        return ((data[position - 3] & 0xff) << 16)
                + ((data[position - 2] & 0xff) << 8)
                + (data[position - 1] & 0xff);
    }

    public int readInt() {
        position += 4;
        return ((data[position - 4] & 0xff) << 24)
                + ((data[position - 3] & 0xff) << 16)
                + ((data[position - 2] & 0xff) << 8)
                + (data[position - 1] & 0xff);
    }

    public long readLong() {
        // Each half is masked to unsigned first; otherwise a negative low half would be
        // sign-extended and subtract from the high half, a low int of -1 taking 1 off.
        long msb = readInt() & 0xFFFFFFFFL;
        long lsb = readInt() & 0xFFFFFFFFL;
        return (msb << 32) + lsb;
    }

    /**
     * With reverseOrder true, scans to byte 10 and decodes the bytes before it in the platform
     * default charset; position ends past the terminator. No byte 10 before the end throws
     * ArrayIndexOutOfBoundsException.
     */
    public String readString() {
        boolean normal = isNormalOrder();
        int start = position;
        while (data[position++] != 10) {
            if (normal)
                break;
        }
        return new String(data, start, position - start - 1);
    }

    public byte[] readStringBytes() {
        boolean reverse = isReverseOrder();
        int start = position;
        while (data[position++] != 10) {
            if (!reverse)
                break;
        }
        byte[] bytes = new byte[position - start - 1];
        System.arraycopy(data, start, bytes, 0, position - 1 - start);
        return bytes;
    }

    public void writeByteArray(byte[] bytes) {
        System.arraycopy(bytes, 0, data, position, bytes.length);
        position += bytes.length;
        data[position++] = (byte) 10;
    }


    public void readBytesRange(int length, int offset, byte[] bytes) {
        boolean reverse = isReverseOrder();
        for (int i = offset; i < offset + length; i++) {
            bytes[i] = data[position++];
            if (!reverse)
                break;
        }
    }

    public void startBitAccess() {
        bitPosition = position * 8;
    }

    /**
     * Reads count bits, most significant first, from bitPosition, which moves on by count before any
     * byte is read. Example: bitPosition 3 and count 3 give (data[0] >> 2) & 7.
     */
    public int readBits(int count) {
        int byteIndex = bitPosition >> 3;
        int bitsLeft = 8 - (bitPosition & 7);
        boolean normal = isNormalOrder();
        int value = 0;
        bitPosition += count;
        while (count > bitsLeft) {
            // Takes the current byte's remaining low bits, shifted up by the bits still owed:
            // bitPosition 6 and count 5 give (data[0] & 3) << 3, leaving count 3.
            value += (data[byteIndex++] & bitMasks[bitsLeft]) << count - bitsLeft;
            count -= bitsLeft;
            bitsLeft = 8;
            if (normal)
                break;
        }
        // The field ends exactly at this byte's end, so its low bitsLeft bits are added unshifted.
        if (count == bitsLeft) {
            value += data[byteIndex] & bitMasks[bitsLeft];
            if (!normal)
                return value;
        }
        // Parsed as (data[byteIndex] >> (bitsLeft - count)) & bitMasks[count], which also clears
        // the sign extension; the example ends with (data[1] >> 5) & 7.
        value += data[byteIndex] >> bitsLeft - count & bitMasks[count];
        return value;
    }

    /**
     * Rounds up to a whole byte, skipping a partly read one: bitPosition 13 gives position 2.
     */
    public void endBitAccess() {
        position = (bitPosition + 7) / 8;
    }

    /**
     * Top bit clear: one byte minus 64, giving -64 to 63. Otherwise two bytes minus 49152, giving
     * -16384 to 16383; 80 00 gives -16384.
     */
    public int readSmartSigned() {
        int peek = data[position] & 0xff;
        if (peek < 128)
            return readByteRaw() - 64;
        else
            return readUnsignedShort() - 49152;
    }

    /**
     * Peeks without advancing: a byte under 128 is the value itself; otherwise two bytes minus
     * 32768 give 0 to 32767, so 81 00 gives 256.
     */
    public int readSmart() {
        int peek = data[position] & 0xff;
        if (peek < 128)
            return readByteRaw();
        else
            return readUnsignedShort() - 32768;
    }

    /**
     * Same sum as readBigSmart, but an exception or a -1 from readSmartChecked makes the result
     * -1.
     */
    public int readBigSmartChecked() {
        boolean normal = isNormalOrder();
        int total = 0;
        int value;
        try {
            value = this.readSmartChecked();
            do {
                if (32767 != value) {
                    break;
                }
                total += 32767;
                value = this.readSmartChecked();
            } while (!normal);
        } catch (Exception exception) {
            exception.printStackTrace();
            return -1;
        }
        if (value == -1) {
            return -1;
        }
        total += value;
        return total;
    }

    /**
     * Any exception, such as reading past the end, prints its trace and returns -1, which the
     * valid range 0 to 32767 never produces.
     */
    public int readSmartChecked() {
        try {
            int peek = this.data[position] & 255;
            if (peek < 128) {
                return this.readByteRaw();
            } else {
                return this.readUnsignedShort() - 32768;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            return -1;
        }
    }

    /**
     * Appends the terminated SystemInfo.encode(true) output, round-trips data[0..position) through
     * BigInteger, then rewrites from offset 0 as a one-byte length followed by the bytes.
     * toByteArray gives the minimal two's-complement form, so redundant leading 00 or FF bytes are
     * dropped.
     */
    public void writeBigInteger() {
        writeByteArray(SystemInfo.encode(true));
        int length = position;
        position = 0;
        byte[] input = new byte[length];
        readBytesRange(length, 0, input);
        byte[] encoded = (new BigInteger(input)).toByteArray();
        position = 0;
        writeUnsignedByte(encoded.length);
        writeBytesRange(encoded, 0, encoded.length);
    }

    /**
     * Stores -value; readNegatedByte undoes it as (-b) & 0xff, so 5 is stored as FB and reads back
     * as 5.
     */
    public void writeNegatedByte(int value) {
        data[position++] = (byte) (-value);
    }


    /**
     * Stores 128 - value. readByteOffsetNegated reverses it: 128 - (128 - value) = value.
     */
    public void writeOffsetByte(int value) {
        data[position++] = (byte) (128 - value);
    }

    /**
     * Parsed as (b - 128) & 0xff, undoing a byte stored as value + 128.
     */
    public int readOffsetByte() {
        return data[position++] - 128 & 0xff;
    }

    public int readNegatedByte() {
        return -data[position++] & 0xff;
    }

    /**
     * Parsed as (128 - b) & 0xff, undoing writeOffsetByte.
     */
    public int readOffsetNegatedByte() {
        return 128 - data[position++] & 0xff;
    }

    public byte readByteNegated() {
        return (byte) (-data[position++]);
    }

    public byte readByteOffsetNegated() {
        return (byte) (128 - data[position++]);
    }


    public void writeShortLittleEndian(int value) {
        data[position++] = (byte) value;
        data[position++] = (byte) (value >> 8);
    }

    /**
     * High byte plain, low byte plus 128: 300 = 0x012C writes 01 AC, and readShortMixed gives 256
     * + ((AC - 128) & 0xff) = 300.
     */
    public void writeShortMixed(int value) {
        data[position++] = (byte) (value >> 8);
        data[position++] = (byte) (value + 128);
    }

    /**
     * Low byte plus 128 first, then high; readShortOffsetLE and readSignedShortMixed read this
     * layout.
     */
    public void writeShortOffsetLE(int value) {
        data[position++] = (byte) (value + 128);
        data[position++] = (byte) (value >> 8);
    }

    public int readShortLE() {
        position += 2;
        return ((data[position - 1] & 0xff) << 8)
                + (data[position - 2] & 0xff);
    }

    public int readShortMixed() {
        position += 2;
        return ((data[position - 2] & 0xff) << 8)
                + (data[position - 1] - 128 & 0xff);
    }

    public int readShortOffsetLE() {
        position += 2;
        return ((data[position - 1] & 0xff) << 8)
                + (data[position - 2] - 128 & 0xff);
    }

    public int readSignedShortLE() {
        position += 2;
        int value = ((data[position - 1] & 0xff) << 8)
                + (data[position - 2] & 0xff);

        if (value > 32767) {
            value -= 65536;
        }

        return value;
    }

    public int readSignedShortMixed() {
        position += 2;
        int value = ((data[position - 1] & 0xff) << 8)
                + (data[position - 2] - 128 & 0xff);

        if (value > 32767) {
            value -= 65536;
        }

        return value;
    }

    /**
     * Bytes b0 b1 b2 b3 combine as b2<<24 | b3<<16 | b0<<8 | b1, so 01 02 03 04 gives 0x03040102.
     */
    public int readIntLE() {
        position += 4;
        return ((data[position - 2] & 0xff) << 24)
                + ((data[position - 1] & 0xff) << 16)
                + ((data[position - 4] & 0xff) << 8)
                + (data[position - 3] & 0xff);
    }

    /**
     * Bytes b0 b1 b2 b3 combine as b1<<24 | b0<<16 | b3<<8 | b2, so 01 02 03 04 gives 0x02010403.
     */
    public int readIntMixed() {
        position += 4;
        return ((data[position - 3] & 0xff) << 24)
                + ((data[position - 4] & 0xff) << 16)
                + ((data[position - 1] & 0xff) << 8)
                + (data[position - 2] & 0xff);
    }

    /**
     * Writes from the last index down to offset, adding 128 to each byte.
     */
    public void writeBytesOffset(int offset, byte[] bytes, int length) {
        boolean normal = isNormalOrder();
        for (int i = offset + length - 1; i >= offset; i--) {
            data[position++] = (byte) (bytes[i] + 128);
            if (normal)
                break;
        }
    }

    public void readBytesReversed(int length, int offset, byte[] bytes) {
        boolean reverse = isReverseOrder();
        for (int i = (offset + length) - 1; i >= offset; i--) {
            bytes[i] = data[position++];
            if (!reverse)
                break;
        }
    }

    public static void setReverseOrder(boolean reverseOrder) {
        PacketBuffer.reverseOrder = reverseOrder;
    }

    public static boolean isReverseOrder() {
        return reverseOrder;
    }

    public static boolean isNormalOrder() {
        if (!isReverseOrder()) {
            return true;
        }
        return false;
    }
}
