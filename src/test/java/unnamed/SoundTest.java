/*
 * Encodes a voice definition into a PacketBuffer, renders it with AudioPlayer.render, and compares
 * the samples with a linearly ramped sine and with one step of IirFilter's recurrence. It also
 * checks that the Settings volume setters reach the VolumeMidiReceiver singleton and SoundPlayer,
 * and it plays a song read from data/1/0. The singleton's volume is shared state, which is why the
 * song test is ordered first: the volume test would otherwise have left it at 64.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.midi.Sequencer;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The voice through Envelope and IirFilter, the volumes, and a song through VolumeMidiReceiver. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoundTest {

    /** A 1000 Hz sine whose volume rises from 0 to 10000 over 100 ms; with a filter or without. */
    private static int[] render(boolean filtered) {
        PacketBuffer data = new PacketBuffer(200);
        data.writeByte(1);
        data.writeByte(2);
        data.writeInt(1000);
        data.writeInt(1000);
        data.writeByte(1);
        data.writeShort(0);
        data.writeShort(0);
        data.writeByte(0);
        data.writeInt(0);
        data.writeInt(10000);
        data.writeByte(2);
        data.writeShort(0);
        data.writeShort(0);
        data.writeShort(65535);
        data.writeShort(65535);
        data.writeByte(100);
        data.writeByte(0);
        data.writeByte(0);
        data.writeShort(100);
        // The filtered variant replaces the single 0 byte with a 0x10 byte followed by the
        // filter's fields.
        if (filtered) {
            data.writeByte(0x10);
            data.writeShort(0);
            data.writeShort(0);
            data.writeByte(0);
            data.writeShort(40000);
            data.writeShort(20000);
        } else {
            data.writeByte(0);
        }
        // Trims the 200-byte buffer to the bytes actually written.
        return AudioPlayer.render(java.util.Arrays.copyOf(data.data, data.position));
    }

    @Test
    void theVoiceFollowsItsEnvelopesAndItsFilter() {
        int[] plain = render(false);
        // 22050 samples per second for 0.1 s gives 2205 samples.
        assertEquals(2205, plain.length, "100 ms at 22050 Hz");
        for (int i : new int[] { 100, 1000, 2000 }) {
            // The volume rises linearly. At i = 1000, for example, it is 10000 * 1000 / 2205 =
            // 4535, and the tolerance is 4535 / 50 + 2 = 92.
            int amplitude = (int) (10000D * i / 2205);
            assertEquals((int) (amplitude * Math.sin(2 * Math.PI * 1000 * (i + 1) / 22050D)), plain[i], amplitude / 50 + 2);
        }
        int[] filtered = render(true);
        assertNotEquals(plain[1000], filtered[1000]);
        // IirFilter's statics are read after render(true), so they hold this filter's gain and
        // coefficients in 16-bit fixed point. The long casts keep the products from overflowing
        // int.
        assertEquals(filtered[1000], (plain[1000] * IirFilter.gain >> 16)
                + (int) ((long) plain[999] * IirFilter.coefficients[0][0] >> 16)
                + (int) ((long) plain[998] * IirFilter.coefficients[0][1] >> 16), 2);
    }

    @Test
    void theVolumesReachThePlayers() {
        VolumeMidiReceiver midi = VolumeMidiReceiver.getInstance();
        // The false argument is passed in both calls and never varied here.
        Settings.instance.setMusicVolume(64, false);
        assertEquals(64, midi.getMasterVolume());
        Settings.instance.setSoundVolume(-6F, false);
        assertEquals(-6F, SoundPlayer.volume);
    }

    /** First, before any volume is set: a song then plays at the unchanged volume. */
    @Test
    @Order(1)
    void aSongIsLoadedAndPlayed() throws Exception {
        byte[] song = Files.readAllBytes(Paths.get("data/1/0"));
        AudioPlayer.playSong(song, 3);
        VolumeMidiReceiver midi = VolumeMidiReceiver.getInstance();
        // assertSame shows that the song's own array is stored in slot 3, not a copy.
        assertSame(song, midi.sequenceData[3]);
        // 256 is the volume before any setter has run, which only holds because this test runs
        // first.
        assertEquals(256, midi.getMasterVolume());
        // sequencer is a private field, so it is read through reflection.
        java.lang.reflect.Field field = VolumeMidiReceiver.class.getDeclaredField("sequencer");
        field.setAccessible(true);
        assertTrue(((Sequencer) field.get(midi)).isRunning());
    }
}
