package unnamed;

/**
 * A storage class for byte data, mostly used by the cache.
 *
 */
public final class ByteData extends LinkNode {

    /**
     * The byte buffer of this data.
     */
    public byte[] bytes;

    /**
     * The compressed byte buffer of this data.
     */
    public byte[] compressed;

	public ByteData(byte[] buffer) {
		// Keeps the given array itself; compressed stays null.
		this.bytes = buffer;
	}
}
