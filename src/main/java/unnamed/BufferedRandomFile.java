package unnamed;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

public final class BufferedRandomFile
{
    private RandomFile file;

    /**
    * A buffer with data that should be written to the physical file
    * later on.
    */
    private byte [] writeBuffer;
    private int writeLength = 0;
    private long writeStart = -1L;

    /**
    * A buffer with data read from the physical file.
    */
    private byte [] readBuffer;
    private int readLength;
    private long readStart = -1L;

    /**
    * The logical length of the file, including data that was not
    * flushed into the physical file yet.
    */
    private long length;

    /**
    * The length of the physical file as far as it was written.
    */
    private long fileLength;

    /**
    * Current index in file where next read/write operations should occur.
    */
    private long position;

    /**
    * Current seek position of the underlying file, or -1 when it is
    * not known.
    */
    private long filePointer;

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    public BufferedRandomFile(
        RandomFile file, int readBufferSize, int writeBufferSize)
            throws IOException
    {
        this.file = file;
        this.length = file.length();
        this.fileLength = length;
        readBuffer = new byte[readBufferSize];
        writeBuffer = new byte[writeBufferSize];
        position = 0L;
    }

    /**
    * Writes a specified number of bytes into the file from a array.
    * This method encapsulates work with buffers. Data is flushed
    * into the file when buffer are overflown or when method {@link #flush flush}
    * is called.
    * @param array    A array of bytes that should be written into the file.
    * @param offset   An offset in an array to start read.
    * @param amount     The amount of bytes that should be written.
    * @throws IOException When writing failed.
    */
    public void write(byte[] array, int offset, int amount) throws IOException
    {
        try {
            // Adjust the length of entire file in case that
            // writing the data from a parameter will extend the file length.
            if (length < ( position + amount ) ) {
                length = position + amount;
            }

            // Flush the write buffer when the position lies outside of
            // the range covered by the buffer.
            FLUSH_STRATEGY:
            {
                if (this.writeStart == -1L) {
                    break FLUSH_STRATEGY;
                }
                else if (position >= writeStart &&
                        writeStart + writeLength >= position)
                {
                    break FLUSH_STRATEGY;
                }
                flush();
            }

            // When the data overflows the write buffer, the buffer is
            // filled up to its end and flushed.
            LARGE_AMOUNT:
            {
                if (this.writeStart != -1L &&
                    position + amount > writeStart + writeBuffer.length)
                {
                    int late = (int) (writeStart + writeBuffer.length - position);

                    System.arraycopy(
                        array, offset, writeBuffer, (int) (position - writeStart), late);
                    offset += late;
                    amount = amount - late;
                    position += late;
                    writeLength = writeBuffer.length;

                    flush();
                }

                if (amount > writeBuffer.length) {
                    // Data that won't fit to the buffer is written
                    // directly into the file.
                    if (this.filePointer != position) {
                        file.seek(position);
                        this.filePointer = position;
                    }

                    file.write(array, offset, amount);

                    this.filePointer += amount;

                    // Keep track of the length of the physical file.
                    if (fileLength < (this.filePointer)) {
                        fileLength = this.filePointer;
                    }

                    // The part of the read buffer that overlaps the written
                    // data is replaced by the new data.
                    long bigStart = -1;
                    long bigEnd = -1;
                    if (position >= readStart && position < readStart + readLength) {
                        bigStart = position;
                    }
                    if (readStart >= position && readStart < position + amount) {
                        bigStart = readStart;
                    }
                    if (amount + position > readStart && readLength + readStart >= amount + position) {
                        bigEnd = amount + position;
                    }
                    if (readLength + readStart > position && amount + position >= readStart + readLength) {
                        bigEnd = readLength + readStart;
                    }
                    if (bigStart > -1L && bigEnd > bigStart) {
                        System.arraycopy(
                            array, (int) (bigStart - position + offset), readBuffer, (int) (bigStart - readStart), (int) (bigEnd - bigStart));
                    }
                    position += amount;
                    return;
                }

                // Otherwise the data goes into the write buffer.
                if (amount <= 0) {
                    return;
                }
                if (writeStart == -1L) {
                    writeStart = position;
                }
                System.arraycopy(
                    array, offset, writeBuffer, (int) (position - writeStart), amount);
                position += amount;
                if (position - writeStart > writeLength) {
                    writeLength = (int) (position - writeStart);
                }
            }
        } finally {
            // The position of the file pointer is not known any more.
            this.filePointer = -1;
        }
    }

    /**
    * Reads exactly the given amount of bytes from a file. This method is general -
    * it does not take character encoding into an account.
    * <p/>
    * Bytes between the end of the data read and buffered data that was
    * not written to the file yet are read as zeros.
    * @param array      A byte array where to read a bytes.
    * @param offset     Offset in an array where read should start.
    * @param amount   Amount of bytes that should be read.
    * @throws NullPointerException When an array is null
    * @throws ArrayIndexOutOfBoundsException When offset and length
    *                  is out of bounds.
    * @throws EOFException When not all of the bytes could be read.
    * @throws IOException When reading failed.
    */
    public void read(byte[] array, int offset, int amount) throws IOException {
        final byte[] outputArray = array;

        try {
            if (array.length < offset + amount) {
                throw new ArrayIndexOutOfBoundsException(offset + amount - array.length);
            }

            //
            // THE CASE: The read portion is part of the write buffer.
            //
            WRITE_BUFFER:
            {
                if (writeStart == -1L) {
                    break WRITE_BUFFER;
                }
                if (this.writeStart > this.position ||
                        writeLength + writeStart < position + amount)
                {
                    break WRITE_BUFFER;
                }
                System.arraycopy(writeBuffer, (int) (position - writeStart), array, offset, amount);
                position += amount;
                return;
            }

            final long posBeforeRead = this.position;
            final int offsetBeforeRead = offset;
            final int amountBeforeRead = amount;

            //
            // THE CASE: Reading data from the read buffer.
            //
            SEGMENT_A:
            {
                if (this.position >= readStart &&
                        this.position < readStart + readLength)
                {
                    int late = (int) (readLength - this.position + readStart);
                    if (amount < late) {
                        late = amount;
                    }
                    System.arraycopy(readBuffer, (int) (this.position - readStart), array, offset, late);
                    position += late;
                    amount -= late;
                    offset += late;
                }
            }

            //
            // THE CASE: Reading data from file (after buffer).
            //

            // When more data is needed than the read buffer holds, the data
            // is read directly into the array. Otherwise the read buffer is
            // refilled and the data is copied from it.
            SEGMENT_B:
            {
                if (amount > readBuffer.length) {
                    file.seek(position);
                    this.filePointer = position;
                    while (amount > 0) {
                        int reads = file.read(array, offset, amount);
                        if (reads == -1) { // end of file
                            break SEGMENT_B;
                        }

                        // Increase all positions to cover actual number of bytes
                        // that were finally read.
                        offset += reads;
                        filePointer += reads;
                        position += reads;
                        amount -= reads;
                    }
                }
                else if (amount > 0) {
                    fillReadBuffer();
                    int reads = amount;
                    if (reads > readLength) {
                        reads = readLength;
                    }
                    System.arraycopy(
                        readBuffer, 0, array, offset, reads);
                    offset += reads;
                    position += reads;
                    amount -= reads;
                }
            }

            WRITE_BUF_PARTS:
            {
                if (writeStart == -1L) {
                    break WRITE_BUF_PARTS;
                }

                //
                // THE CASE: The gap before the write buffer.
                //

                // Bytes between the current position and the start of
                // the write buffer are filled with zeros.
                WRITE_BUF_SKIP:
                {
                    if (writeStart <= position || amount <= 0) {
                        break WRITE_BUF_SKIP;
                    }

                    int notTill = offset + (int) (writeStart - position);
                    if (notTill > offset + amount) {
                        notTill = offset + amount;
                    }
                    for (; offset < notTill; --amount, ++position) {
                        array[offset++] = 0;
                    }
                }

                //
                // THE CASE: Portion of the requested data is in the write
                //   buffer, which takes priority over data from the file.
                //
                long writeBufferBegin;
                long writeBufferFinish;
                WRITE_BUF_BEGIN:
                {
                    WRITE_BUF_BEGIN_CHECK:
                    {
                        if (posBeforeRead > writeStart) {
                            break WRITE_BUF_BEGIN_CHECK;
                        }
                        if (writeStart >= posBeforeRead + amountBeforeRead) {
                            break WRITE_BUF_BEGIN_CHECK;
                        }
                        writeBufferBegin = writeStart;
                        break WRITE_BUF_BEGIN;
                    }
                    WRITE_BUF_BEGIN_MAX_CHECK:
                    {
                        if (posBeforeRead < writeStart) {
                            break WRITE_BUF_BEGIN_MAX_CHECK;
                        }
                        if (writeStart + writeLength <= posBeforeRead) {
                            break WRITE_BUF_BEGIN_MAX_CHECK;
                        }
                        writeBufferBegin = posBeforeRead;
                        break WRITE_BUF_BEGIN;
                    }
                    writeBufferBegin = -1L;
                }
                WRITE_BUF_END:
                {
                    WRITE_BUF_END_MAX_CHECK:
                    {
                        if (posBeforeRead >= writeStart + writeLength) {
                            break WRITE_BUF_END_MAX_CHECK;
                        }
                        if (writeStart + writeLength > posBeforeRead + amountBeforeRead) {
                            break WRITE_BUF_END_MAX_CHECK;
                        }
                        writeBufferFinish = writeStart + writeLength;
                        break WRITE_BUF_END;
                    }
                    WRITE_BUF_END_CHECK:
                    {
                        if (posBeforeRead + amountBeforeRead <= writeStart) {
                            break WRITE_BUF_END_CHECK;
                        }
                        if (posBeforeRead + amountBeforeRead > writeStart + writeLength) {
                            break WRITE_BUF_END_CHECK;
                        }
                        writeBufferFinish = posBeforeRead + amountBeforeRead;
                        break WRITE_BUF_END;
                    }
                    writeBufferFinish = -1L;
                }

                // The overlapping part of the write buffer is copied to the
                // output array at the place relative to the original position.
                if (writeBufferBegin > -1L && writeBufferFinish > writeBufferBegin) {
                    System.arraycopy(this.writeBuffer, (int) (writeBufferBegin - this.writeStart),
                        outputArray, offsetBeforeRead + (int) (writeBufferBegin - posBeforeRead),
                        (int) (writeBufferFinish - writeBufferBegin));

                    // Move the position to the end of the copied data.
                    if (position < writeBufferFinish) {
                        amount -= writeBufferFinish - position;
                        position = writeBufferFinish;
                    }
                }
            }
        } finally {
            this.filePointer = -1L;
        }
        if (amount > 0) {
            throw new EOFException();
        }
    }

    /**
     * Sets the position of the next read or write operation.
     */
    public void seek(long newPosition) throws IOException {
        if (newPosition < 0) {
            throw new IOException(decodeString(14655, 17962) + newPosition + decodeString(14654, -8031) + getFile());
        }
        position = newPosition;
    }

    /**
     * Writes the content of the write buffer into the file.
     */
    public void flush() throws IOException {
        if (writeLength == 0) {
            return; // Nothing to write
        }

        if (writeStart == -1L) {
            return;
        }

        if (this.filePointer != writeStart) {
            this.file.seek(writeStart);
            this.filePointer = writeStart;
        }
        try {
            this.file.write(writeBuffer, 0, writeLength);
        } catch (IOException exception) {
            // The write buffer is kept; the position of the file pointer is not known any more.
            this.filePointer = -1L;
            throw exception;
        }
        {
            this.filePointer += writeLength;
            if (this.fileLength < this.filePointer) {
                this.fileLength = this.filePointer;
            }

            // The part of the read buffer that overlaps the written
            // buffer is replaced with the new data.
            WRITE_OVERLAP:
            {
                long startOverlap = -1L;
                long endOverlap = -1L;

                COVERED_BY_START:
                {
                    COVERED_BY_START_CHECK:
                    {
                        if (writeStart < this.readStart) {
                            break COVERED_BY_START_CHECK;
                        }
                        if (this.readStart + this.readLength <= this.writeStart) {
                            break COVERED_BY_START_CHECK;
                        }
                        startOverlap = writeStart;
                        break COVERED_BY_START;
                    }
                    COVERED_BY_END_CHECK:
                    {
                        if (this.writeStart > this.readStart) {
                            break COVERED_BY_END_CHECK;
                        }
                        if (writeStart + writeLength <= this.readStart) {
                            break COVERED_BY_END_CHECK;  // No overlap
                        }
                        startOverlap = this.readStart;
                    }
                }

                COVERED_BY_END:
                {
                    COVERING_READ_START_CHECK:
                    {
                        if (this.readStart >= writeLength + this.writeStart) {
                            break COVERING_READ_START_CHECK;
                        }
                        if (writeLength + writeStart > this.readLength + this.readStart) {
                            break COVERING_READ_START_CHECK;
                        }
                        endOverlap = writeStart + writeLength;
                        break COVERED_BY_END;
                    }
                    COVERING_READ_END_CHECK:
                    {
                        if (this.readStart + this.readLength <= this.writeStart) {
                            break COVERING_READ_END_CHECK;  // Out of range
                        }
                        if (this.readStart + this.readLength > writeLength + this.writeStart) {
                            break COVERING_READ_END_CHECK;
                        }
                        endOverlap = this.readLength + this.readStart;
                    }
                }

                if(startOverlap > -1L && startOverlap < endOverlap) {
                    System.arraycopy(this.writeBuffer, (int) (startOverlap - this.writeStart),
                        this.readBuffer, (int)( startOverlap - this.readStart),
                        (int) (endOverlap - startOverlap));
                }
            }
            writeStart = -1L;
            writeLength = 0;
        }
    }

    /**
    * Fills the read buffer with data from the file starting at the
    * current position. When the end of the file is reached, the read
    * buffer stays only partially filled.
    */
    private void fillReadBuffer() throws IOException {
        readLength = 0;
        if (this.filePointer != position) {
            file.seek(position);
            this.filePointer = position;
        }

        readStart = position;
        while (readBuffer.length > readLength) {
            int read = readBuffer.length - readLength;
            // A single read is limited to 200000000 bytes.
            if (read > 200000000) {
                read = 200000000;
            }

            read = file.read(
                    readBuffer, readLength, read);
            if (read < 0) {
                return;
            }
            readLength += read;
            filePointer += read;
        }
    }

    /**
     * Returns the file this buffer reads from and writes to.
     */
    public File getFile() {
        return file.file;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            flush();
        } finally {
            super.finalize();
        }
    }

    /**
     * Returns the logical length of the file.
     */
    public long getLength() {
        return length;
    }

    /**
     * Decodes and caches one of the encoded strings.
     */
    private static String decodeString(int key0, int key1) {
        key0 = (key0 ^ 0x393f) & 0xFFFF;
        if (decodedStrings[key0] == null) {
            char[] chars = encodedStrings[key0].toCharArray();
            int key2 = 0;
            switch (chars[0]&0xFF) {
                case 0: key2 = 71; break;
                case 1: key2 = 52; break;
                case 2: key2 = 195; break;
                case 3: key2 = 65; break;
                case 4: key2 = 252; break;
                case 5: key2 = 112; break;
                case 6: key2 = 108; break;
                case 7: key2 = 200; break;
                case 8: key2 = 37; break;
                case 9: key2 = 114; break;
                case 10: key2 = 38; break;
                case 11: key2 = 171; break;
                case 12: key2 = 67; break;
                case 13: key2 = 120; break;
                case 14: key2 = 59; break;
                case 15: key2 = 5; break;
                case 16: key2 = 221; break;
                case 17: key2 = 175; break;
                case 18: key2 = 149; break;
                case 19: key2 = 75; break;
                case 20: key2 = 162; break;
                case 21: key2 = 211; break;
                case 22: key2 = 35; break;
                case 23: key2 = 92; break;
                case 24: key2 = 56; break;
                case 25: key2 = 141; break;
                case 26: key2 = 29; break;
                case 27: key2 = 230; break;
                case 28: key2 = 173; break;
                case 29: key2 = 216; break;
                case 30: key2 = 27; break;
                case 31: key2 = 39; break;
                case 32: key2 = 138; break;
                case 33: key2 = 142; break;
                case 34: key2 = 127; break;
                case 35: key2 = 204; break;
                case 36: key2 = 172; break;
                case 37: key2 = 121; break;
                case 38: key2 = 214; break;
                case 39: key2 = 122; break;
                case 40: key2 = 64; break;
                case 41: key2 = 72; break;
                case 42: key2 = 134; break;
                case 43: key2 = 119; break;
                case 44: key2 = 123; break;
                case 45: key2 = 251; break;
                case 46: key2 = 235; break;
                case 47: key2 = 86; break;
                case 48: key2 = 77; break;
                case 49: key2 = 169; break;
                case 50: key2 = 2; break;
                case 51: key2 = 192; break;
                case 52: key2 = 49; break;
                case 53: key2 = 6; break;
                case 54: key2 = 99; break;
                case 55: key2 = 185; break;
                case 56: key2 = 196; break;
                case 57: key2 = 50; break;
                case 58: key2 = 234; break;
                case 59: key2 = 184; break;
                case 60: key2 = 156; break;
                case 61: key2 = 163; break;
                case 62: key2 = 62; break;
                case 63: key2 = 26; break;
                case 64: key2 = 42; break;
                case 65: key2 = 244; break;
                case 66: key2 = 40; break;
                case 67: key2 = 100; break;
                case 68: key2 = 11; break;
                case 69: key2 = 96; break;
                case 70: key2 = 164; break;
                case 71: key2 = 7; break;
                case 72: key2 = 189; break;
                case 73: key2 = 229; break;
                case 74: key2 = 135; break;
                case 75: key2 = 129; break;
                case 76: key2 = 161; break;
                case 77: key2 = 231; break;
                case 78: key2 = 82; break;
                case 79: key2 = 68; break;
                case 80: key2 = 30; break;
                case 81: key2 = 74; break;
                case 82: key2 = 55; break;
                case 83: key2 = 69; break;
                case 84: key2 = 45; break;
                case 85: key2 = 22; break;
                case 86: key2 = 18; break;
                case 87: key2 = 28; break;
                case 88: key2 = 167; break;
                case 89: key2 = 174; break;
                case 90: key2 = 133; break;
                case 91: key2 = 159; break;
                case 92: key2 = 249; break;
                case 93: key2 = 201; break;
                case 94: key2 = 144; break;
                case 95: key2 = 23; break;
                case 96: key2 = 179; break;
                case 97: key2 = 245; break;
                case 98: key2 = 137; break;
                case 99: key2 = 254; break;
                case 100: key2 = 154; break;
                case 101: key2 = 107; break;
                case 102: key2 = 8; break;
                case 103: key2 = 143; break;
                case 104: key2 = 20; break;
                case 105: key2 = 116; break;
                case 106: key2 = 104; break;
                case 107: key2 = 3; break;
                case 108: key2 = 12; break;
                case 109: key2 = 226; break;
                case 110: key2 = 205; break;
                case 111: key2 = 209; break;
                case 112: key2 = 168; break;
                case 113: key2 = 51; break;
                case 114: key2 = 102; break;
                case 115: key2 = 118; break;
                case 116: key2 = 105; break;
                case 117: key2 = 73; break;
                case 118: key2 = 136; break;
                case 119: key2 = 13; break;
                case 120: key2 = 197; break;
                case 121: key2 = 95; break;
                case 122: key2 = 215; break;
                case 123: key2 = 183; break;
                case 124: key2 = 178; break;
                case 125: key2 = 132; break;
                case 126: key2 = 44; break;
                case 127: key2 = 98; break;
                case 128: key2 = 158; break;
                case 129: key2 = 113; break;
                case 130: key2 = 186; break;
                case 131: key2 = 25; break;
                case 132: key2 = 14; break;
                case 133: key2 = 10; break;
                case 134: key2 = 210; break;
                case 135: key2 = 57; break;
                case 136: key2 = 227; break;
                case 137: key2 = 246; break;
                case 138: key2 = 91; break;
                case 139: key2 = 125; break;
                case 140: key2 = 16; break;
                case 141: key2 = 236; break;
                case 142: key2 = 203; break;
                case 143: key2 = 54; break;
                case 144: key2 = 63; break;
                case 145: key2 = 255; break;
                case 146: key2 = 170; break;
                case 147: key2 = 207; break;
                case 148: key2 = 76; break;
                case 149: key2 = 165; break;
                case 150: key2 = 222; break;
                case 151: key2 = 228; break;
                case 152: key2 = 131; break;
                case 153: key2 = 9; break;
                case 154: key2 = 90; break;
                case 155: key2 = 218; break;
                case 156: key2 = 219; break;
                case 157: key2 = 124; break;
                case 158: key2 = 43; break;
                case 159: key2 = 88; break;
                case 160: key2 = 242; break;
                case 161: key2 = 17; break;
                case 162: key2 = 128; break;
                case 163: key2 = 70; break;
                case 164: key2 = 152; break;
                case 165: key2 = 248; break;
                case 166: key2 = 225; break;
                case 167: key2 = 193; break;
                case 168: key2 = 34; break;
                case 169: key2 = 199; break;
                case 170: key2 = 47; break;
                case 171: key2 = 139; break;
                case 172: key2 = 208; break;
                case 173: key2 = 103; break;
                case 174: key2 = 111; break;
                case 175: key2 = 110; break;
                case 176: key2 = 238; break;
                case 177: key2 = 160; break;
                case 178: key2 = 166; break;
                case 179: key2 = 220; break;
                case 180: key2 = 157; break;
                case 181: key2 = 206; break;
                case 182: key2 = 1; break;
                case 183: key2 = 58; break;
                case 184: key2 = 190; break;
                case 185: key2 = 80; break;
                case 186: key2 = 79; break;
                case 187: key2 = 84; break;
                case 188: key2 = 151; break;
                case 189: key2 = 176; break;
                case 190: key2 = 146; break;
                case 191: key2 = 198; break;
                case 192: key2 = 250; break;
                case 193: key2 = 101; break;
                case 194: key2 = 41; break;
                case 195: key2 = 32; break;
                case 196: key2 = 243; break;
                case 197: key2 = 93; break;
                case 198: key2 = 46; break;
                case 199: key2 = 148; break;
                case 200: key2 = 117; break;
                case 201: key2 = 106; break;
                case 202: key2 = 130; break;
                case 203: key2 = 240; break;
                case 204: key2 = 237; break;
                case 205: key2 = 187; break;
                case 206: key2 = 247; break;
                case 207: key2 = 233; break;
                case 208: key2 = 97; break;
                case 209: key2 = 24; break;
                case 210: key2 = 241; break;
                case 211: key2 = 53; break;
                case 212: key2 = 223; break;
                case 213: key2 = 48; break;
                case 214: key2 = 177; break;
                case 215: key2 = 140; break;
                case 216: key2 = 217; break;
                case 217: key2 = 61; break;
                case 218: key2 = 81; break;
                case 219: key2 = 153; break;
                case 220: key2 = 188; break;
                case 221: key2 = 232; break;
                case 222: key2 = 181; break;
                case 223: key2 = 182; break;
                case 224: key2 = 126; break;
                case 225: key2 = 145; break;
                case 226: key2 = 253; break;
                case 227: key2 = 36; break;
                case 228: key2 = 239; break;
                case 229: key2 = 85; break;
                case 230: key2 = 21; break;
                case 231: key2 = 60; break;
                case 232: key2 = 66; break;
                case 233: key2 = 31; break;
                case 234: key2 = 213; break;
                case 235: key2 = 224; break;
                case 236: key2 = 150; break;
                case 237: key2 = 202; break;
                case 238: key2 = 33; break;
                case 239: key2 = 0; break;
                case 240: key2 = 147; break;
                case 241: key2 = 19; break;
                case 242: key2 = 115; break;
                case 243: key2 = 87; break;
                case 244: key2 = 212; break;
                case 245: key2 = 194; break;
                case 246: key2 = 83; break;
                case 247: key2 = 78; break;
                case 248: key2 = 89; break;
                case 249: key2 = 180; break;
                case 250: key2 = 94; break;
                case 251: key2 = 4; break;
                case 252: key2 = 109; break;
                case 253: key2 = 15; break;
                case 254: key2 = 191; break;
                default: key2 = 155; break;
            }
            int key2_2 = key2;
            key2 = key1&0xFF;
            key2 -= key2_2;
            if (key2 < 0) {
                key2 += 256;
            }
            int key2_0 = ((key1&0xFFFF)>>>8) - key2_2;
            if (key2_0 < 0) {
                key2_0 += 256;
            }
            for (key1 = 0; key1 < chars.length; key1++) {
                if ((key1 % 2) == 0) {
                    chars[key1] ^= key2;
                    key2 = ((key2>>>3 | key2<<5) ^ chars[key1]) & 0xFF;
                } else {
                    chars[key1] ^= key2_0;
                    key2_0 = ((key2_0>>>3 | key2_0<<5) ^ chars[key1]) & 0xFF;
                }
            }
            decodedStrings[key0] = new String(chars).intern();
        }
        return decodedStrings[key0];
    }

    // Unpacks the table of encoded strings.
    static {
        String[] sa = new String[2];
        int n = 0;
        String s = "";
        int length = s.length();
        char chunkLength = '\u0010';
        int i = -1;
        while (length > 0) {
            i++;
            char[] sChars = s.substring(i, i + chunkLength).toCharArray();

            int num2 = 0;

            do
            {
                sChars[num2] ^= 0x4A ^ (num2%7 == 0 ? 0x5B : num2%7 == 1 ? 0x28 : num2%7 == 2 ? 0x4D : num2%7 == 3 ? 0x3C : num2%7 == 4 ? 0x27 : num2%7 == 5 ? 0x34 : 0x5);
                num2++;
            } while (num2 < sChars.length);

            sa[n++] = new String(sChars).intern();
            if ((i += chunkLength) < length) {
                chunkLength = s.charAt(i);
                continue;
            }
            break;
        }
        encodedStrings = sa;
        decodedStrings = new String[2];
        java.util.Arrays.fill(decodedStrings, "");
    }

}
