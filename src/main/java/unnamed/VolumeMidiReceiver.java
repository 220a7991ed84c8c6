package unnamed;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

public final class VolumeMidiReceiver implements Receiver {
	private static VolumeMidiReceiver instance = null;
	public byte[][] sequenceData;
	public void playSequence(int index){
		if(receiver == null || sequencer == null || sequenceData[index] == null) {
			return;
		}
		
		Sequence sequence;
		try {
			sequence = MidiSystem.getSequence(new BufferedInputStream(new ByteArrayInputStream(sequenceData[index])));
			startSequence(sequence, true, masterVolume);
		} catch (InvalidMidiDataException | IOException e) {
			e.printStackTrace();
		}
	}
	public void loadSequence(byte[] data, int index){
		if(receiver == null || sequencer == null) {
			return;
		}
		// The data is stored and starts looping right away.
		sequenceData[index] = data;
		Sequence sequence;
		try {
			sequence = MidiSystem.getSequence(new BufferedInputStream(new ByteArrayInputStream(sequenceData[index])));
			startSequence(sequence, true, masterVolume);
		} catch (InvalidMidiDataException | IOException e) {
			e.printStackTrace();
		}
	}
	private final int[] channelVolumes = new int[16];
	private Receiver receiver;
	private Sequencer sequencer;

	/**
	 * Current volume scale (256 leaves the channel volumes unchanged)
	 */
	private int masterVolume = 256;

	private VolumeMidiReceiver() throws Exception {
		this.resetChannelVolumes();
		try {
			receiver = MidiSystem.getReceiver();
			// This sequencer is not tied to the default synthesizer, so every event it plays
			// passes through send() before reaching receiver.
			sequencer = MidiSystem.getSequencer(false);
			sequencer.getTransmitter().setReceiver(this);
			sequencer.open();
			resetControllers(-1);
		}
		catch (final Exception ex) {
			// After a failure both stay null, and every method guarded by the null check then does
			// nothing. A receiver already obtained is closed first.
			if (receiver != null)
				receiver.close();
			receiver = null;
			sequencer = null;
			ex.printStackTrace();
		}
		// Allocated outside the try so it exists even without MIDI. Valid indexes are 0..699.
		sequenceData = new byte[700][] ;
	}
    private static String[] config;
    static
    {
    	setConfig(null);
	}
	private void startSequence(Sequence sequence, boolean looping, int masterVolume) {
		if(receiver == null || sequencer == null) {
			return;
		}
		try {
			sequencer.setSequence(sequence);
			// -1 loops forever.
			sequencer.setLoopCount(looping ? -1 : 0);
			setScaledVolume(0, masterVolume, -1);
			sequencer.start();
		} catch (InvalidMidiDataException e) {
			e.printStackTrace();
		}
	}
	public void stopPlayback(){
		if(receiver == null || sequencer == null)
			return;
		sequencer.stop();
		// Silences notes still sounding after the stop.
		resetControllers(-1);
	}
	public void setVolume(int volume) {
		applyVolume(volume, -1);
	}

	/**
	 * Reset all controllers
	 */
	private void resetControllers(final long timeStamp) {

		String[] configs = getConfig();
		// With a config set, each loop here and in the other channel loops breaks after channel 0,
		// so only channel 0 is touched.
		for (int i = 0; i != 16; i++) {
			sendShortMessage(ShortMessage.CONTROL_CHANGE + i, 123, 0, timeStamp); // Controller: All notes off
			if(configs != null)
				break;
		}
		for (int i = 0; i != 16; i++) {
			sendShortMessage(ShortMessage.CONTROL_CHANGE + i, 120, 0, timeStamp); // Controller: All sound off
			if(configs != null)
				break;
		}
		for (int i = 0; i != 16; i++) {
			sendShortMessage(ShortMessage.CONTROL_CHANGE + i, 121, 0, timeStamp); // Controller: Reset all controllers
			if(configs != null)
				break;
		}
		for (int i = 0; i != 16; i++) {
			sendShortMessage(ShortMessage.CONTROL_CHANGE + i, 0, 0, timeStamp); // Bank select MSB
			if(configs != null)
				break;
		}
		for (int i = 0; i != 16; i++) {
			sendShortMessage(ShortMessage.CONTROL_CHANGE + i, 32, 0, timeStamp); // Bank select LSB
			if(configs != null)
				break;
		}
		for (int i = 0; i != 16; i++) {
			sendShortMessage(ShortMessage.PROGRAM_CHANGE + i, 0, 0, timeStamp); // Instrument
															// to piano
			if(configs != null)
				break;
		}
	}

	/**
	 * Short Message helper function
	 */
	private void sendShortMessage(final int status, final int data1, final int data2, final long timeStamp) {
		if(receiver == null || sequencer == null) {
			return;
		}
		try {
			final ShortMessage msg = new ShortMessage();	
			msg.setMessage(status, data1, data2);
			receiver.send(msg, timeStamp);
		} catch (final InvalidMidiDataException ex) {
		}
	}

	/**
	 * Shut down midi
	 */
	public void shutdown() {
		if(receiver == null || sequencer == null)
			return;
		sequencer.close();
		receiver.close();
	}

	/**
	 * Set the current master volume (Warning: Will reset channel volumes !)
	 */
	private synchronized void applyVolume(final int volume, final long timeStamp) {
		if(receiver == null || sequencer == null)
			return;
		this.masterVolume = volume;
		// Channel volumes set by the sequence are dropped, and every channel returns to 12800
		// before scaling.
		this.resetChannelVolumes();
		this.updateAllChannels(timeStamp);
	}

	/**
	 * Update all channels with current volume
	 */
	private void updateAllChannels(final long timeStamp) {

		String[] configs = getConfig();
		for (int i = 0; i != 16; i++) {
			final int channelVolume = this.computeChannelVolume(i);
			sendShortMessage(ShortMessage.CONTROL_CHANGE + i, 7, channelVolume >>> 7, timeStamp);
			sendShortMessage(ShortMessage.CONTROL_CHANGE + i, 39, channelVolume & 0x7f, timeStamp);
			if(configs != null)
				break;
		}
	}

	/**
	 * Set the master volume to a base volume attenuated by a power of ten
	 * of the given amount, and update all channels if it changed.
	 */
	private void setScaledVolume(int attenuation, int baseVolume, final long timeStamp) {
		// The result is baseVolume * 0.1^(attenuation / 2000), rounded. For example, an attenuation
		// of 0 keeps baseVolume, and 2000 gives baseVolume / 10. An unchanged result sends nothing.
		final int volume = (int) (baseVolume * Math.pow(0.1, attenuation * 5e-4) + 0.5);
		if (masterVolume == volume) {
			return;
		}
		masterVolume = volume;
		this.updateAllChannels(timeStamp);
	}

	/**
	 * Channel volume scaled by the master volume
	 */
	private int computeChannelVolume(final int channel) {
		final int volume = this.channelVolumes[channel]; // 0..16383
		// Geometric mean of the stored volume and the volume scaled by masterVolume/256. With a
		// master of 256 and a volume of 12800, 12800 * 12800 gives sqrt = 12800, so the volume is
		// unchanged. A master of 128 gives about 9051.
		return (int) (Math.sqrt((this.masterVolume * volume >>> 8) * volume) + 0.5);
	}

	/**
	 * Reset all channel volumes to neutral (100)
	 */
	private void resetChannelVolumes() {

		String[] configs = getConfig();
		for (int i = 0; i != 16; i++) {
			// 12800 is 100 << 7: MSB 100, LSB 0.
			this.channelVolumes[i] = 12800;
			if(configs != null)
				break;
		}
	}

	/**
	 * This interceptes all volume related messages, such as volume resets,
	 * panic attacks (reset all) and master/channel volume shifts.
	 * 
	 * @return true if this method handles the input
	 */
	private boolean handleControlChange(int status, final int data1, final int data2, final long timeStamp) {
		String[] configs = getConfig();
		if ((status & 0xf0) == ShortMessage.CONTROL_CHANGE) {

			if (data1 == 121) {
				/*
				 * Controller: Reset all, simply forward it then set default
				 * values.
				 */
				this.sendShortMessage(status, data1, data2, timeStamp);
				final int channel = status & 15;
				this.channelVolumes[channel] = 12800;
				final int channelVolume = this.computeChannelVolume(channel);
				this.sendShortMessage(status, 7, channelVolume >>> 7, timeStamp);
				this.sendShortMessage(status, 39, channelVolume & 0x7f, timeStamp);
				return true;
			} else if (data1 == 7 || data1 == 39) {
				/*
				 * Volume MSB/LSB controllers: override them with
				 * current volume settings.
				 */
				final int channel = status & 15;
				if (data1 == 7) {
					// Keep the low 7 bits (LSB) and replace bits 7..13 (MSB) with data2.
					this.channelVolumes[channel] &= 0x7f;
					this.channelVolumes[channel] |= data2 << 7;
					// With a config set, data2 also replaces the LSB, so both halves come from
					// this one message.
					if (configs != null) {
						this.channelVolumes[channel] &= 0x3f80;
						this.channelVolumes[channel] |= data2;
					}
				} else {
					// 0x3f80 keeps the MSB bits 7..13 and replaces only the LSB.
					this.channelVolumes[channel] &= 0x3f80;
					this.channelVolumes[channel] |= data2;
				}
				final int channelVolume = this.computeChannelVolume(channel);
				this.sendShortMessage(status, 7, channelVolume >>> 7, timeStamp);
				this.sendShortMessage(status, 39, channelVolume & 0x7f, timeStamp);
				return true;
			}
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.sound.midi.Receiver#send(javax.sound.midi.MidiMessage, long)
	 */
	@Override
	public synchronized void send(final MidiMessage message, final long timeStamp) {
		final byte[] msg = message.getMessage(); // min 1 Byte
		// msg[0] is a signed byte, but masking with 0xf0 and 15 still yields the status nibble and
		// channel. Messages shorter than 3 bytes go through unchanged.
		if (msg.length < 3 || !this.handleControlChange(msg[0], msg[1], msg[2], timeStamp)) {
			/*
			 * Not handled, forward as is
			 */
			receiver.send(message, timeStamp);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see javax.sound.midi.Receiver#close()
	 */
	@Override
	public void close() {
		// nothing
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			this.shutdown();
		}
		finally {
			super.finalize();
		}
	}

	/**
	 * Get unique midi controller instance
	 */
	public static VolumeMidiReceiver getInstance() {
		try {
			if (instance == null) {
				instance = new VolumeMidiReceiver();
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		// This is null if the constructor threw, and the next call tries again.
		return instance;
	}

	/**
	 * Returns the master volume.
	 * 
	 * @return int
	 */
	public int getMasterVolume() {
		return masterVolume;
	}

	public static void setConfig(String[] config) {
		VolumeMidiReceiver.config = config;
	}

	public static String[] getConfig() {
		return config;
	}

}
