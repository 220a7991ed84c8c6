/*
 * Stand-in for the update server: serves the folder data/ to ConnectionWorker on port 43580.
 * It is not the real server; it answers the client's handshake, header and requests only.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/**
 * data/A/F is file F of archive A: a plain file is sent as it is, a folder is packed into an archive
 * of named entries (a short count, then each entry's name ended by byte 10, an int length and its
 * bytes). The index of archive A is file A of archive 255; the master index is file 255 of 255.
 * Each file is sent as [int unpacked length][bzip2 stream at block size 1 without its "BZh1" header].
 */
public final class UpdateServer implements Runnable {

    private final File data;

    private final ServerSocket server;

    public UpdateServer(File data, int port) throws IOException {
        this.data = data;
        this.server = new ServerSocket(port, 50, java.net.InetAddress.getLoopbackAddress());
    }

    public static void main(String[] args) throws IOException {
        File data = new File(args.length > 0 ? args[0] : "data");
        new UpdateServer(data, 43580).run();
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread thread = new Thread(() -> serve(socket));
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(s.getOutputStream());
            if (in.readUnsignedByte() != 21) {
                return;
            }
            in.readUnsignedShort();
            in.readUnsignedShort();
            out.writeByte(0);
            byte[] master = file(255, 255);
            out.writeShort(59835);
            out.writeInt(master.length);
            out.writeInt(checksum(master));
            out.flush();
            // the requests in the order their slots were given; a slot is the place in this list
            List<Integer> outstanding = new ArrayList<Integer>();
            while (true) {
                while (!outstanding.isEmpty() && in.available() == 0) {
                    send(out, 0, file(outstanding.get(0) >>> 16, outstanding.get(0) & 0xffff));
                    outstanding.remove(0);
                }
                // 0 is a keep-alive and 4 the status flag, one byte each; 1 and 2 ask for a file, 3
                // only changes the priority of one asked for before
                int priority = in.readUnsignedByte();
                if (priority >= 1 && priority <= 3) {
                    int id = in.readUnsignedByte() << 16 | in.readUnsignedShort();
                    if (priority != 3) {
                        outstanding.add(id);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    /** Sends a file in frames of [slot][up to 8191 bytes]. */
    static void send(OutputStream out, int slot, byte[] file) throws IOException {
        for (int offset = 0; offset < file.length; offset += 8191) {
            out.write(slot);
            out.write(file, offset, Math.min(8191, file.length - offset));
        }
        out.flush();
    }

    /** The packed bytes of file f of archive a, as they are sent. */
    byte[] file(int archive, int file) throws IOException {
        if (archive == 255) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream index = new DataOutputStream(bytes);
            int[] files = numbers(file == 255 ? data : new File(data, String.valueOf(file)));
            int count = files.length == 0 ? 0 : files[files.length - 1] + 1;
            index.writeInt(count);
            for (int f = 0; f < count; f++) {
                byte[] packed = file == 255 ? file(255, f) : file(file, f);
                index.writeInt(packed.length);
                index.writeInt(checksum(packed));
            }
            return pack(bytes.toByteArray());
        }
        File source = new File(new File(data, String.valueOf(archive)), String.valueOf(file));
        if (source.isDirectory()) {
            return pack(archiveOf(source));
        }
        return source.isFile() ? pack(Files.readAllBytes(source.toPath())) : new byte[0];
    }

    /** The numbered entries of a folder, in order. */
    private static int[] numbers(File folder) {
        String[] names = folder.list();
        if (names == null) {
            return new int[0];
        }
        return Arrays.stream(names).filter(n -> n.matches("\\d+") && Integer.parseInt(n) < 255)
                .mapToInt(Integer::parseInt).sorted().toArray();
    }

    public static byte[] archiveOf(File folder) throws IOException {
        File[] entries = folder.listFiles();
        Arrays.sort(entries);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(entries.length);
        for (File entry : entries) {
            // an entry file named "_" stands for the entry whose name is empty
            String name = entry.getName().equals("_") ? "" : entry.getName();
            out.write(name.getBytes("ISO-8859-1"));
            out.write(10);
            byte[] content = Files.readAllBytes(entry.toPath());
            out.writeInt(content.length);
            out.write(content);
        }
        return bytes.toByteArray();
    }

    public static byte[] pack(byte[] plain) throws IOException {
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        try (BZip2CompressorOutputStream bzip = new BZip2CompressorOutputStream(compressed, 1)) {
            bzip.write(plain);
        }
        byte[] stream = compressed.toByteArray();
        ByteArrayOutputStream packed = new ByteArrayOutputStream();
        new DataOutputStream(packed).writeInt(plain.length);
        packed.write(stream, 4, stream.length - 4);
        return packed.toByteArray();
    }

    public static int checksum(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return (int) crc.getValue();
    }
}
