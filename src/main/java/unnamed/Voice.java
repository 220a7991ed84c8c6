/*
 * Reads one voice from a PacketBuffer and turns it into PCM samples, which toWav can wrap as a
 * file. render steps the pitch and volume envelopes once per sample and sums the harmonics of the
 * chosen waveform. filter then runs the result through the IIR filter, recomputing its
 * coefficients from the filter envelope every 128 samples. read must run before render, because
 * render takes its length, harmonics and envelopes from what read set.
 */
package unnamed;

import java.util.Random;

/**
 * One voice of a sound effect: a waveform whose pitch and volume follow their envelopes, with
 * harmonics, through an IIR filter that follows its own envelope. It renders 22050 samples a second.
 * Format: pitch envelope, volume envelope (each Envelope.read; the pitch envelope's mode is the
 * waveform: 1 square, 2 sine, 3 saw, 4 noise; levels run from startLevel to endLevel, in Hz for the
 * pitch and 0..32767 for the volume), harmonics as (unsigned byte volume in percent, signed byte
 * semitones) pairs ended by volume 0, a short duration in milliseconds, then IirFilter.read with the
 * filter envelope.
 */
final class Voice {

    static final int SAMPLE_RATE = 22050;

    final Envelope pitch = new Envelope();

    final Envelope volume = new Envelope();

    final Envelope filterEnvelope = new Envelope();

    final IirFilter filter = new IirFilter();

    int[] harmonicVolumes = new int[0];

    int[] harmonicSemitones = new int[0];

    int duration;

    void read(PacketBuffer buffer) {
        pitch.read(buffer);
        volume.read(buffer);
        java.util.List<int[]> harmonics = new java.util.ArrayList<int[]>();
        // Reading stops at the first zero volume byte, so a voice with no harmonics is a single
        // zero byte and renders silence.
        for (int level = buffer.readUnsignedByte(); level != 0; level = buffer.readUnsignedByte()) {
            harmonics.add(new int[] { level, buffer.readByte() });
        }
        harmonicVolumes = new int[harmonics.size()];
        harmonicSemitones = new int[harmonics.size()];
        for (int i = 0; i < harmonics.size(); i++) {
            harmonicVolumes[i] = harmonics.get(i)[0];
            harmonicSemitones[i] = harmonics.get(i)[1];
        }
        duration = buffer.readUnsignedShort();
        filter.read(buffer, filterEnvelope);
    }

    /** The samples, -32768..32767. */
    int[] render() {
        // For example, 100 ms gives 100 * 22050 / 1000 = 2205 samples; integer division drops any
        // fraction.
        int count = duration * SAMPLE_RATE / 1000;
        int[] samples = new int[count];
        pitch.reset();
        volume.reset();
        double[] phases = new double[harmonicVolumes.length];
        // Seeded with 0, so a noise voice renders the same samples every time.
        Random noise = new Random(0);
        for (int i = 0; i < count; i++) {
            // Treats nextSample as a fraction of 65536: from 440 to 880 Hz, a sample of 32768
            // gives 660 Hz.
            double frequency = pitch.startLevel + (pitch.endLevel - pitch.startLevel) * (double) pitch.nextSample(count) / 65536D;
            double amplitude = volume.startLevel + (volume.endLevel - volume.startLevel) * (double) volume.nextSample(count) / 65536D;
            double sum = 0D;
            for (int h = 0; h < phases.length; h++) {
                // Phase is counted in cycles, and +12 semitones doubles the step; for example, 440
                // Hz at +12 advances 880 / 22050 of a cycle per sample.
                phases[h] += frequency * Math.pow(2D, harmonicSemitones[h] / 12D) / SAMPLE_RATE;
                // Only the fractional part of the phase goes to wave, which keeps it within 0..1;
                // a harmonic volume of 50 adds half the wave.
                sum += harmonicVolumes[h] / 100D * wave(pitch.mode, phases[h] - Math.floor(phases[h]), noise);
            }
            samples[i] = (int) (amplitude * sum);
        }
        return filter(samples);
    }

    /**
     * Gives one waveform sample in -1..1 for a phase in 0..1; an unknown mode gives 0.
     */
    private static double wave(int mode, double phase, Random noise) {
        switch (mode) {
            case 1:
                return phase < 0.5D ? 1D : -1D;
            case 2:
                return Math.sin(phase * 2D * Math.PI);
            case 3:
                return phase * 2D - 1D;
            case 4:
                return noise.nextDouble() * 2D - 1D;
            default:
                return 0D;
        }
    }

    /** y[n] = gain x[n] + sum c0[k] x[n-1-k] - sum c1[k] y[n-1-k], the coefficients made again every 128 samples. */
    private int[] filter(int[] input) {
        int[] output = new int[input.length];
        filterEnvelope.reset();
        int forward = 0;
        int feedback = 0;
        for (int i = 0; i < input.length; i++) {
            // compute fills the static IirFilter.gain and coefficients, so they are set before the
            // first sample and then hold for the next 127.
            if (i % 128 == 0) {
                float t = envelopeLevel(i, input.length);
                forward = filter.compute(0, t);
                feedback = filter.compute(1, t);
            }
            // Fixed point with 16 fractional bits, so a gain of 65536 passes the sample unchanged;
            // samples before index 0 are skipped, which counts them as zero.
            long value = (long) input[i] * IirFilter.gain >> 16;
            for (int k = 0; k < forward && i - 1 - k >= 0; k++) {
                value += (long) input[i - 1 - k] * IirFilter.coefficients[0][k] >> 16;
            }
            for (int k = 0; k < feedback && i - 1 - k >= 0; k++) {
                value -= (long) output[i - 1 - k] * IirFilter.coefficients[1][k] >> 16;
            }
            // Clamped to the 16-bit range so the shorts that toWav writes do not wrap.
            output[i] = (int) Math.max(-32768, Math.min(32767, value));
        }
        return output;
    }

    /** Where the filter envelope stands at sample i of count, 0..1; 0 when the filter read no envelope points. */
    private float envelopeLevel(int i, int count) {
        try {
            int level = 0;
            // Steps the envelope through the whole block, or up to the end of the voice, and
            // returns its level after the last step.
            for (int step = 0; step < 128 && step + i < count; step++) {
                level = filterEnvelope.nextSample(count);
            }
            return level / 65536F;
        } catch (NullPointerException e) {
            return 0F;
        }
    }

    /** The samples as a 16-bit mono WAV file. */
    static byte[] toWav(int[] samples) {
        PacketBuffer wav = new PacketBuffer(44 + samples.length * 2);
        wav.writeInt(0x52494646);
        // The RIFF size counts everything after this field: 36 header bytes plus two per sample.
        wav.writeIntLE(36 + samples.length * 2);
        wav.writeInt(0x57415645);
        wav.writeInt(0x666d7420);
        wav.writeIntLE(16);
        wav.writeShortLE(1);
        wav.writeShortLE(1);
        wav.writeIntLE(SAMPLE_RATE);
        // Byte rate and block align for one 16-bit channel: 2 bytes per frame, and 22050 * 2 =
        // 44100 bytes per second.
        wav.writeIntLE(SAMPLE_RATE * 2);
        wav.writeShortLE(2);
        wav.writeShortLE(16);
        wav.writeInt(0x64617461);
        wav.writeIntLE(samples.length * 2);
        for (int sample : samples) {
            wav.writeShortLE(sample);
        }
        return wav.data;
    }
}
