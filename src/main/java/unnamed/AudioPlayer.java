/*
 * Sends MIDI songs to the shared volume-controlled MIDI player. Sound effect data is turned into
 * mixed samples, then a WAV, then a SoundPlayer. The latest end time of started sounds is kept so
 * that isActive can tell whether any is still playing; shutdown stops only the MIDI side.
 */
package unnamed;

/**
 * The client's sound front: songs go to the MIDI player, sounds to a SoundPlayer.
 */
public final class AudioPlayer {

    /** When the last sound started here ends, in milliseconds. */
    private static long soundEnd;

    /**
     * Numbers each SoundPlayer in start order.
     */
    private static int soundCount;

    /** True while a sound started here is playing. */
    public static boolean isActive() {
        return System.currentTimeMillis() < soundEnd;
    }

    /** Loads the MIDI song into slot index and plays it. */
    public static void playSong(byte[] midi, int index) {
        VolumeMidiReceiver player = VolumeMidiReceiver.getInstance();
        // Nothing happens without a MIDI player or song data.
        if (player != null && midi != null) {
            player.loadSequence(midi, index);
        }
    }

    /** Synthesizes a sound (a byte count of voices, then each voice) and plays it after delay milliseconds. */
    public static void playSound(byte[] data, int delay) {
        byte[] wav = Voice.toWav(render(data));
        // Reads the WAV as a 44-byte header and two bytes a sample: at 22050 samples a second,
        // 44144 bytes give 22050 samples, so 1000 ms.
        int lengthMs = (wav.length - 44) / 2 * 1000 / Voice.SAMPLE_RATE;
        // Takes the later end, so a short sound started during a long one does not cut isActive
        // short.
        soundEnd = Math.max(soundEnd, System.currentTimeMillis() + delay + lengthMs);
        new SoundPlayer(wav, delay, soundCount++);
    }

    /** The voices of the sound mixed, 22050 samples a second. */
    static int[] render(byte[] data) {
        PacketBuffer buffer = new PacketBuffer(data);
        int count = buffer.readUnsignedByte();
        int[] mixed = new int[0];
        for (int v = 0; v < count; v++) {
            Voice voice = new Voice();
            voice.read(buffer);
            int[] samples = voice.render();
            // Grows the mix to the longest voice; shorter voices add into its start only.
            if (samples.length > mixed.length) {
                mixed = java.util.Arrays.copyOf(mixed, samples.length);
            }
            for (int i = 0; i < samples.length; i++) {
                // Clamps after each voice is added, so 30000 plus 10000 is stored as 32767 before
                // the next voice is summed.
                mixed[i] = Math.max(-32768, Math.min(32767, mixed[i] + samples[i]));
            }
        }
        return mixed;
    }

    public static void shutdown() {
        VolumeMidiReceiver player = VolumeMidiReceiver.getInstance();
        if (player != null) {
            player.shutdown();
        }
    }
}
