/*
 * Plays one in-memory audio clip on a thread of its own, which the constructor starts. run decodes
 * the bytes with AudioSystem, opens a Clip and sets its master gain from the shared static volume.
 * It sleeps for the delay if one is set, then starts playback and polls every 250 ms while the
 * clip is active. After a further ten seconds it closes the clip and the stream. An exception at
 * any stage closes the clip if one was obtained and prints the stack trace.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;

public class SoundPlayer implements Runnable {

    /**
     * Milliseconds to wait after the clip is opened and before it starts; zero or less means no
     * wait.
     */
    private final int delayMs;
    private final int threadNumber;
    private final byte[] audioData;
    private static final String threadNamePrefix;
    private Thread thread;
    /**
     * Master gain in decibels given to every clip; static, so one setting covers all players, and
     * each run reads the value current when the clip opens; the static block sets it to -20.
     */
    public static float volume;

    public SoundPlayer(byte[] audioData, int delayMs, int threadNumber) {
        this.audioData = audioData;
        this.delayMs = delayMs;
        this.threadNumber = threadNumber;

        // The thread is named by the decoded prefix followed by the number, so player 3 gets the
        // prefix plus 3.
        this.thread = new Thread(this, threadNamePrefix + threadNumber);

        this.thread.start();
    }

    @Override
    public void run() {
        String[] config = VolumeMidiReceiver.getConfig();
        Clip line = null;

        try {
            // Data in an audio format AudioSystem does not recognise throws here and ends in the
            // catch block without playing.
            AudioInputStream audioInputStream = AudioSystem.getAudioInputStream(new ByteArrayInputStream(audioData));
            // The clip is requested for the stream's own format; a system with no matching line
            // throws here.
            line = (Clip) AudioSystem.getLine(new DataLine.Info(Clip.class, audioInputStream.getFormat()));
            line.open(audioInputStream);

            FloatControl control = (FloatControl) line.getControl(FloatControl.Type.MASTER_GAIN);

            try {
                // A value outside the control's minimum and maximum makes setValue throw
                // IllegalArgumentException, so the clip is closed without playing.
                control.setValue(volume);
                if (delayMs > 0) {
                    Thread.sleep(delayMs);
                }
            } catch (Exception e) {
                throw wrap(e);
            }

            // start returns at once and playback runs on its own, which is why isActive is polled
            // below.
            line.start();

            while (line.isActive()) {
                //noinspection BusyWait
                Thread.sleep(250L);

                if (config != null) {
                    break;
                }
            }

            Thread.sleep(10000L);
            line.close();
            audioInputStream.close();
            // Interrupting the current thread only sets its flag; run returns right after, and the
            // thread ends.
            this.thread.interrupt();
        } catch (Exception e) {
            if (line != null) {
                line.close();
            }
            this.thread.interrupt();
            e.printStackTrace();
        }
    }

    private static Exception wrap(Exception e) {
        return e;
    }

    // Decodes the thread name prefix in place
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        int index = 0;
        int limit = length;
        char[] target = chars;
        // Each character is XORed with key and a mask chosen by its position modulo 7 and written
        // back into the array; when all positions are done, the interned result becomes the prefix
        // and volume gets its starting value.
        int key = 70;
        int phase;
        if (length == 1) {
            phase = 0;
        } else {
            phase = 1;
        }
        while (true) {
            if (phase == 0) {
                int seed = key;
                char[] source = target;
                int position = index;
                while (true) {
                    char[] output = source;
                    int outputIndex = position;
                    int currentKey = seed;
                    char current = source[position];
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 121;
                            break;
                        case 1:
                            mask = 21;
                            break;
                        case 2:
                            mask = 47;
                            break;
                        case 3:
                            mask = 36;
                            break;
                        case 4:
                            mask = 96;
                            break;
                        case 5:
                            mask = 16;
                            break;
                        default:
                            mask = 54;
                            break;
                    }
                    output[outputIndex] = (char) (current ^ (currentKey ^ mask));
                    index++;
                    if (key != 0) {
                        break;
                    }
                    seed = key;
                    source = target;
                    position = key;
                }
                phase = 1;
                continue;
            }
            int bound = limit;
            char[] charsCopy = target;
            int keyCopy = key;
            limit = bound;
            if (bound <= index) {
                String decoded = new String(target).intern();
                int limitCopy = limit;
                threadNamePrefix = decoded;
                volume = -20.0F;
                break;
            }
            phase = 0;
        }
    }

}
