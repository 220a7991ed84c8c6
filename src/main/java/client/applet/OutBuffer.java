/*
 * Builds outgoing packets in a 5000-byte buffer: opcodes are keyed by the cipher given at
 * construction, and values are written as shorts.
 */
package client.applet;

import unnamed.IsaacRandom;
import unnamed.PacketBuffer;

/**
 * The packets the client sends, each opcode keyed by the login's cipher.
 */
public class OutBuffer {

    public final PacketBuffer buffer = new PacketBuffer(5000);

    public OutBuffer(IsaacRandom cipher) {
        // The cipher is in place before any opcode can be written, since writeOpcode keys with it.
        buffer.cipher = cipher;
    }

    public void writeOpcode(int opcode) {
        buffer.writeKeyedByte(opcode);
    }

    public void writeValue(int value) {
        buffer.writeShort(value);
    }
}
