/*
 * Holds the shared client settings in one static instance, with a static clock for the update
 * connection. The setters store the value, push it to the audio output and can move the matching
 * in-game slider.
 */
package unnamed;

import client.applet.Game;

/**
 * The client's settings: the wheel options and the music and sound volumes; and, for the update
 * connection, the clock and the system state.
 */
public final class Settings {

    static Clock clock = new Clock();

    public static final Settings instance = new Settings();

    /** No connection is attempted while true. */
    public boolean paused;

    /** 32 suppresses the checksum-mismatch print. */
    public int mode;

    public boolean chatWheelScroll = true;

    public boolean tabWheelScroll = true;

    public int musicVolume = 256;

    public float soundVolume;

    /** Sets the music volume, 0..256; with moveSlider the music slider follows. */
    public void setMusicVolume(int volume, boolean moveSlider) {
        musicVolume = volume;
        VolumeMidiReceiver midi = VolumeMidiReceiver.getInstance();
        // Without a MIDI receiver only the stored value changes.
        if (midi != null) {
            midi.setVolume(volume);
        }
        if (moveSlider) {
            Game.moveSlider(22308, volume);
        }
    }

    /** Sets the gain of sound effects in dB; with moveSlider the sound slider follows. */
    public void setSoundVolume(float volume, boolean moveSlider) {
        soundVolume = volume;
        // The value is shared with SoundPlayer through its static volume.
        SoundPlayer.volume = volume;
        if (moveSlider) {
            Game.moveSlider(22310, volume);
        }
    }
}
