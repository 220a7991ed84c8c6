/*
 * Reads a piecewise-linear curve from a PacketBuffer and steps through it one sample at a time.
 * read takes a mode byte, a start level and an end level, then the points. IirFilter.read calls
 * readPoints on its own. Call reset before each new pass so nextSample starts again from the first
 * point.
 */
package unnamed;

final class Envelope {

    int startLevel;
    int endLevel;
    int mode;

    private int pointCount;
    private int[] times;
    private int[] levels;

    private int segmentLength;
    private int segmentIndex;
    private int slope;
    private int accumulator;
    private int sampleIndex;

    public Envelope() {
    }

    public void read(PacketBuffer buffer) {
        mode = buffer.readByteRaw();
        startLevel = buffer.readInt();
        endLevel = buffer.readInt();
        readPoints(buffer);
    }

    public void readPoints(PacketBuffer buffer) {
        String[] config = VolumeMidiReceiver.getConfig();
        pointCount = buffer.readByteRaw();
        times = new int[pointCount];
        levels = new int[pointCount];
        int idx = 0;
        while (idx < pointCount) {
            times[idx] = buffer.readUnsignedShort();
            levels[idx] = buffer.readUnsignedShort();
            idx++;
            if (config == null) {
                continue;
            }
            break;
        }
    }

    void reset() {
        segmentLength = 0;
        segmentIndex = 0;
        slope = 0;
        accumulator = 0;
        sampleIndex = 0;
    }

    // Linear interpolation between envelope points in 15-bit fixed point
    int nextSample(int scale) {
        // segmentLength is an absolute sample position, not a span: times 32768 with scale 1000
        // gives 500, and the slope spreads the level change over the samples from sampleIndex up
        // to 500.
        if (sampleIndex >= segmentLength) {
            accumulator = levels[segmentIndex++] << 15;
            if (segmentIndex >= pointCount) {
                // The index stays on the last point, so after the final segment the output holds
                // that point's level.
                segmentIndex = pointCount - 1;
            }
            segmentLength = (int) (times[segmentIndex] / 65536.0D * scale);
            if (segmentLength > sampleIndex) {
                slope = ((levels[segmentIndex] << 15) - accumulator) / (segmentLength - sampleIndex);
            }
        }
        accumulator += slope;
        sampleIndex++;
        // Returns the value before this step's increment, shifted out of 15-bit fixed point.
        return accumulator - slope >> 15;
    }

}
