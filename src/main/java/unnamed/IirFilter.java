/*
 * Holds the parameters of a two-channel filter read from a PacketBuffer. For a position t between
 * the start and end values, it turns them into fixed-point coefficients. read takes the section
 * counts from the two nibbles of a header byte, then a start and end gain, start values for each
 * section, and end values chosen by a mask. compute interpolates each section at t, converts it to
 * a radius and an angle, and multiplies the second-order factors into one polynomial. It scales
 * the result by 65536 into the static coefficients array, and a call for channel 0 also sets the
 * static gain, which all instances share.
 */
package unnamed;

final class IirFilter {

    /**
     * Static, so every instance writes the same arrays; entries 0 to 2*sectionCount-1 of a channel
     * hold the last compute result in 16.16 fixed point.
     */
    static final int[][] coefficients = new int[2][8];
    private static final float[][] workCoefficients = new float[2][8];
    /**
     * Channel 0 takes the header's high nibble and channel 1 its low nibble.
     */
    private final int[] sectionCount = new int[2];
    /**
     * Indexed as [channel][0 for start, 1 for end][section]; compute blends the two rows by t.
     */
    private final int[][][] freqTable = new int[2][2][4];
    private final int[][][] ampTable = new int[2][2][4];
    private final int[] gainDb = new int[2];
    static int gain;
    private static float gainScale;

    public IirFilter() {
    }

    private float amplitude(int channel, int index, float t) {
        // The interpolated value v gives 1 - 10^(-v*0.001525879/20), which is 0 for v = 0 and
        // nears 1 as v grows.
        return 1.0F - (float) Math.pow(10.0D, -(ampTable[channel][0][index]
            + t * (ampTable[channel][1][index] - ampTable[channel][0][index])) * 0.001525879F
            / 20.0F);
    }

    private float angularFrequency(float value) {
        // The value is an exponent of two, so each step of 1 doubles the result; value 0 gives
        // 32.7032 * 3.141593 / 11025.
        return 32.7032F * (float) Math.pow(2.0D, value) * 3.141593F / 11025.0F;
    }

    private float frequency(float t, int index, int channel) {
        return angularFrequency(
            (freqTable[channel][0][index]
                + t
                * (freqTable[channel][1][index] - freqTable[channel][0][index]))
                * 0.0001220703F);
    }

    public int compute(int channel, float t) {
        String[] config = VolumeMidiReceiver.getConfig();
        if (channel == 0) {
            // The gain is interpolated between the two stored values at t and mapped through
            // 0.1^(x/20); gain keeps it as 16.16 fixed point, so gainScale 0.5 becomes 32768.
            gainScale = (float) Math.pow(0.1D,
                (gainDb[0] + (gainDb[1] - gainDb[0]) * t) * 0.003051758F / 20.0F);
            gain = (int) (gainScale * 65536.0F);
        }
        // A channel with no sections writes no coefficients and reports zero of them.
        if (sectionCount[channel] == 0) {
            return 0;
        }
        float amp = amplitude(channel, 0, t);
        // The first section alone gives the factor 1 + a0*z^-1 + a1*z^-2, with a0 = -2r*cos(w) and
        // a1 = r^2.
        workCoefficients[channel][0] = -2.0F * amp * (float) Math.cos(frequency(t, 0, channel));
        workCoefficients[channel][1] = amp * amp;
        // Multiply in each further second-order section
        int k = 1;
        do {
            if (k >= sectionCount[channel]) {
                break;
            }
            float amp1 = amplitude(channel, k, t);
            float cos1 = -2.0F * amp1 * (float) Math.cos(frequency(t, k, channel));
            float amp1Sq = amp1 * amp1;
            // Multiplying in the next factor (1 + c*z^-1 + r^2*z^-2) in place: the two new highest
            // terms come first, then the middle terms run downward so each still reads lower terms
            // that are not yet updated, and the two lowest follow last.
            workCoefficients[channel][k * 2 + 1] = workCoefficients[channel][k * 2 - 1] * amp1Sq;
            workCoefficients[channel][k * 2] = workCoefficients[channel][k * 2 - 1] * cos1
                + workCoefficients[channel][k * 2 - 2] * amp1Sq;
            int j = k * 2 - 1;
            do {
                if (j < 2) {
                    break;
                }
                workCoefficients[channel][j] += workCoefficients[channel][j - 1] * cos1
                    + workCoefficients[channel][j - 2] * amp1Sq;
                j--;
                if (config != null) {
                    break;
                }
            } while (true);
            workCoefficients[channel][1] += workCoefficients[channel][0] * cos1 + amp1Sq;
            workCoefficients[channel][0] += cos1;
            k++;
            if (config != null) {
                break;
            }
        } while (true);
        if (channel == 0) {
            int j = 0;
            do {
                if (j >= sectionCount[0] * 2) {
                    break;
                }
                // Only channel 0's coefficients carry the gain factor.
                workCoefficients[0][j] *= gainScale;
                j++;
                if (config != null) {
                    break;
                }
            } while (true);
        }
        int idx = 0;
        do {
            if (idx >= sectionCount[channel] * 2) {
                break;
            }
            coefficients[channel][idx] = (int) (workCoefficients[channel][idx] * 65536.0F);
            idx++;
            if (config != null) {
                break;
            }
        } while (true);
        // The count of coefficients written, two per section.
        return sectionCount[channel] * 2;
    }

    public void read(PacketBuffer buffer, Envelope envelope) {
        // A zero header means no sections on either channel; no more bytes are read and both gains
        // become zero.
        int header = buffer.readByteRaw();
        sectionCount[0] = header >> 4;
        String[] config = VolumeMidiReceiver.getConfig();
        sectionCount[1] = header & 15;
        if (header != 0) {
            // Start gain, end gain and the mask byte come before the section values.
            gainDb[0] = buffer.readUnsignedShort();
            gainDb[1] = buffer.readUnsignedShort();
            int mask = buffer.readByteRaw();
            int section = 0;
            do {
                if (section >= 2) {
                    break;
                }
                int index = 0;
                do {
                    if (index >= sectionCount[section]) {
                        break;
                    }
                    freqTable[section][0][index] = buffer.readUnsignedShort();
                    ampTable[section][0][index] = buffer.readUnsignedShort();
                    index++;
                    if (config != null) {
                        break;
                    }
                } while (true);
                section++;
                if (config != null) {
                    break;
                }
            } while (true);
            // Each mask bit says whether a section has separate end values
            int group = 0;
            do {
                if (group >= 2) {
                    break;
                }
                int index = 0;
                do {
                    if (index >= sectionCount[group]) {
                        break;
                    }
                    // The bit for a section is group*4 + index, so channel 1 section 2 tests bit 6
                    // (value 64); without its bit a section copies its start values, and
                    // interpolation then leaves it constant.
                    if ((mask & 1 << group * 4 << index) != 0) {
                        freqTable[group][1][index] = buffer.readUnsignedShort();
                        ampTable[group][1][index] = buffer.readUnsignedShort();
                        if (config != null) {
                            freqTable[group][1][index] = freqTable[group][0][index];
                            ampTable[group][1][index] = ampTable[group][0][index];
                        }
                    } else {
                        freqTable[group][1][index] = freqTable[group][0][index];
                        ampTable[group][1][index] = ampTable[group][0][index];
                    }
                    index++;
                    if (config != null) {
                        break;
                    }
                } while (true);
                group++;
                if (config != null) {
                    break;
                }
            } while (true);
            // The envelope's point list is present only when something changes over t, meaning a
            // mask bit is set or the two gains differ.
            if (mask != 0 || gainDb[1] != gainDb[0]) {
                envelope.readPoints(buffer);
            }
            if (config != null) {
                gainDb[1] = 0;
                gainDb[0] = 0;
            }
        } else {
            gainDb[1] = 0;
            gainDb[0] = 0;
        }
        if (LinkNode.getCounter() == 0) {
            VolumeMidiReceiver.setConfig(new String[1]);
        }
    }

}
