package unnamed;

/**
 * The client's sound front: songs go to the MIDI player, sounds to a SoundPlayer.
 */
public final class AudioPlayer {

    /** When the last sound started here ends, in milliseconds. */
    private static long soundEnd;

    private static int soundCount;

    /** True while a sound started here is playing. */
    public static boolean isActive() {
        return System.currentTimeMillis() < soundEnd;
    }

    /** Loads the MIDI song into slot index and plays it. */
    public static void playSong(byte[] midi, int index) {
        VolumeMidiReceiver player = VolumeMidiReceiver.getInstance();
        if (player != null && midi != null) {
            player.loadSequence(midi, index);
        }
    }

    /** Plays a WAV file of the given length in milliseconds after delay milliseconds. */
    public static void playSound(byte[] wav, int delay, int lengthMs) {
        soundEnd = Math.max(soundEnd, System.currentTimeMillis() + delay + lengthMs);
        new SoundPlayer(wav, delay, soundCount++);
    }

    public static void shutdown() {
        VolumeMidiReceiver player = VolumeMidiReceiver.getInstance();
        if (player != null) {
            player.shutdown();
        }
    }
}
