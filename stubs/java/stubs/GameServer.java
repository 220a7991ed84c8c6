/*
 * Stand-in for the game server: takes a login on its port (default 43594), answers it, sends each
 * world update once and prints what the client sends. It runs no game.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import unnamed.IsaacRandom;

/**
 * Login: the client sends opcode 16, a length byte and the login block (byte 10, four int seeds, the
 * user name and the system info, each string ended by byte 10). The reply is 2 when accepted, 3 when
 * refused. Then each packet is [opcode + key][short length][payload], the key the next value of an
 * ISAAC cipher: the client's seeds for what the client sends, each seed plus 50 for what it gets.
 */
public final class GameServer implements Runnable {

    private final ServerSocket server;

    private final boolean accept;

    private final PrintStream log;

    public GameServer(int port, boolean accept, PrintStream log) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.accept = accept;
        this.log = log;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 43594;
        boolean refuse = args.length > 1 && args[1].equals("--refuse");
        new GameServer(port, !refuse, System.out).run();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                serve(socket);
            } catch (IOException e) {
                if (!server.isClosed()) {
                    log.println("connection ended: " + e);
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        if (in.readUnsignedByte() != 16) {
            return;
        }
        byte[] block = new byte[in.readUnsignedByte()];
        in.readFully(block);
        DataInputStream login = new DataInputStream(new java.io.ByteArrayInputStream(new BigInteger(block).toByteArray()));
        login.readUnsignedByte();
        int[] seeds = new int[4];
        for (int i = 0; i < 4; i++) {
            seeds[i] = login.readInt();
        }
        String user = readString(login);
        log.println("login " + user + " (" + readString(login) + ")");
        out.writeByte(accept ? 2 : 3);
        out.flush();
        if (!accept) {
            return;
        }
        IsaacRandom inCipher = new IsaacRandom(seeds);
        int[] outSeeds = new int[4];
        for (int i = 0; i < 4; i++) {
            outSeeds[i] = seeds[i] + 50;
        }
        IsaacRandom outCipher = new IsaacRandom(outSeeds);
        sendWorld(out, outCipher);
        while (true) {
            int opcode = in.readUnsignedByte() - inCipher.next() & 0xff;
            if (opcode == 185) {
                log.println("packet 185 button " + in.readUnsignedShort());
            } else {
                log.println("packet " + opcode);
            }
        }
    }

    /** The world updates, each once. */
    private void sendWorld(DataOutputStream out, IsaacRandom cipher) throws IOException {
        send(out, cipher, 1, 10, 12, 0);          // the local player's tile x, y, plane
        sendBytes(out, cipher, 2, (byte) 0, 3000);  // side tab 0 shows interface 3000
        sendBytes(out, cipher, 2, (byte) 1, 3100);
        sendText(out, cipher, 3, "Welcome");        // a chat line
        send(out, cipher, 4, 2459);                 // the chat-box option interface
        send(out, cipher, 5, 3200);                 // an interface to open
        send(out, cipher, 6, 5, 1);                 // varp 5 is 1
        // a projectile across the player's view: from tile 7,14 to 13,14 at height 80 to 40, angle 16,
        // start distance 64, 150 ticks, animation 0
        send(out, cipher, 7, 7 * 128 + 64, 14 * 128 + 64, 13 * 128 + 64, 14 * 128 + 64, 80, 40, 16, 64, 150, 0);
        send(out, cipher, 8, 0, 0, 9, 9);           // a timed object: bank 0, slot 0 at tile 9,9
        send(out, cipher, 9, 0);                    // song 0
        send(out, cipher, 10, 0, 0);                // sound 0 without delay
        out.flush();
    }

    /** A packet of shorts. */
    private static void send(DataOutputStream out, IsaacRandom cipher, int opcode, int... values) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(payload);
        for (int value : values) {
            data.writeShort(value);
        }
        packet(out, cipher, opcode, payload.toByteArray());
    }

    /** A packet of a byte and a short. */
    private static void sendBytes(DataOutputStream out, IsaacRandom cipher, int opcode, byte first, int second) throws IOException {
        packet(out, cipher, opcode, new byte[] { first, (byte) (second >> 8), (byte) second });
    }

    private static void sendText(DataOutputStream out, IsaacRandom cipher, int opcode, String text) throws IOException {
        byte[] bytes = text.getBytes("ISO-8859-1");
        byte[] payload = java.util.Arrays.copyOf(bytes, bytes.length + 1);
        payload[bytes.length] = 10;
        packet(out, cipher, opcode, payload);
    }

    private static void packet(DataOutputStream out, IsaacRandom cipher, int opcode, byte[] payload) throws IOException {
        out.writeByte(opcode + cipher.next());
        out.writeShort(payload.length);
        out.write(payload);
    }

    private static String readString(DataInputStream in) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int b = in.readUnsignedByte(); b != 10; b = in.readUnsignedByte()) {
            text.append((char) b);
        }
        return text.toString();
    }
}
