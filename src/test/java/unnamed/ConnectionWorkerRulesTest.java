/*
 * Runs ConnectionWorker against a scripted server on loopback port 43580 that reads the handshake,
 * announces a master index, and then serves the master index, one archive index and two files of
 * archive 0. The test calls pump until the indexes are ready, requests both files, and calls pump
 * again until both have data. It then checks the contents, the connection count and the disk
 * cache. The server thread and the test share the files array and the connections counter, so
 * files is filled before the thread starts.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;

/** ConnectionWorker against a scripted server: frames, slots, checksums and reconnecting. */
class ConnectionWorkerRulesTest {

    @TempDir
    Path temp;

    /**
     * Packed bytes of files 0 and 1 of archive 0. The server builds its indexes from them and
     * serves them, and the test compares the cached copy with them.
     */
    private final byte[][] files = new byte[2][];

    /**
     * Incremented by the server thread once for each accepted socket.
     */
    private int connections;

    @Test
    void twoFilesInFlightArriveWholeAndABadChecksumIsAskedForAgain() throws Exception {
        // Seeded random bytes barely compress, so the packed file is over 8191 bytes and has to
        // cross a frame boundary.
        byte[] large = new byte[9000];
        new Random(1).nextBytes(large);
        files[0] = UpdateServer.pack(large);
        files[1] = UpdateServer.pack("second file".getBytes());
        // Points the disk cache at a fresh empty folder, so nothing cached by another run can
        // answer a request.
        CacheLoader.folder = temp.toFile();
        try (ServerSocket server = new ServerSocket(43580, 50, InetAddress.getLoopbackAddress())) {
            Thread thread = new Thread(() -> serve(server));
            // A daemon thread, so its blocked accept cannot keep the JVM alive after the test.
            thread.setDaemon(true);
            thread.start();
            ConnectionWorker worker = new ConnectionWorker(new Util());
            // One 20-second deadline covers both wait loops.
            long end = System.currentTimeMillis() + 20000;
            // The worker advances only inside pump, so the test keeps calling it until the master
            // and archive indexes have arrived.
            while (!worker.indexesReady() && System.currentTimeMillis() < end) {
                worker.pump();
            }
            CacheEntry first = worker.session.request(0, 0, true, false);
            CacheEntry second = worker.session.request(0, 1, true, false);
            // data stays null until the whole file is in. The 5 ms sleep keeps the loop from
            // spinning while frames are in transit.
            while ((first.data == null || second.data == null) && System.currentTimeMillis() < end) {
                worker.pump();
                Thread.sleep(5);
            }
            assertArrayEquals(large, CacheLoader.unpack(first.data.bytes), "over 8191 bytes in two frames");
            // Every frame carries slot 0, so the worker has to assign the second file's frames by
            // the order in which it asked.
            assertEquals("second file", new String(CacheLoader.unpack(second.data.bytes)), "slot 1 became slot 0");
            // One connection for the corrupted first copy of file 1 and one for the retry.
            assertEquals(2, connections, "the corrupted file made the worker reconnect");
            // The cache holds the packed form, so it must equal files[1] byte for byte, not the
            // corrupted copy.
            assertArrayEquals(files[1], CacheLoader.read(0, 1), "the good copy is cached");
            worker.release();
        }
    }

    /** The first connection sends file 1 with a flipped byte; files go out in order, each with slot 0. */
    private void serve(ServerSocket server) {
        // Closing the ServerSocket at the end of the test makes accept throw. The catch below
        // swallows that, and this check then ends the loop.
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                connections++;
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                // The five handshake bytes are read and ignored. The reply is a 0 byte followed by
                // the master index's header.
                in.readFully(new byte[5]);
                out.writeByte(0);
                // Rebuilt on every connection from the same files, so the second connection
                // announces the same checksums.
                byte[] archiveIndex = UpdateServer.pack(index(files[0], files[1]));
                byte[] master = UpdateServer.pack(index(archiveIndex));
                out.writeShort(59835);
                out.writeInt(master.length);
                out.writeInt(UpdateServer.checksum(master));
                while (true) {
                    // Bytes outside 1..3 are taken as one-byte messages and skipped. Only 1 to 3
                    // are followed by a file id.
                    int priority = in.readUnsignedByte();
                    if (priority < 1 || priority > 3) {
                        continue;
                    }
                    // One byte of archive and one short of file. For example, archive 255, file
                    // 255 gives 0xff00ff, which is the master index.
                    int id = in.readUnsignedByte() << 16 | in.readUnsignedShort();
                    // Any other archive-255 request gets the single archive index. Everything else
                    // is taken to be archive 0, and the file is cloned so the corruption below
                    // never touches the shared array.
                    byte[] file = id == (255 << 16 | 255) ? master
                            : id >>> 16 == 255 ? archiveIndex : files[id & 0xffff].clone();
                    // id 1 is archive 0, file 1, and it is corrupted on the first connection only.
                    // Flipping its last byte changes its CRC, so it no longer matches the index.
                    if (id == 1 && connections == 1) {
                        file[file.length - 1] ^= 1;
                    }
                    // Each frame is slot byte 0 followed by up to 8191 bytes. For example, a
                    // 9050-byte file goes out as frames of 8191 and 859 bytes.
                    for (int offset = 0; offset < file.length; offset += 8191) {
                        out.write(0);
                        out.write(file, offset, Math.min(8191, file.length - offset));
                    }
                }
            } catch (Exception e) {
                // the worker hung up
            }
        }
    }

    /**
     * Index layout: an int count, then for each entry its int length and int CRC32.
     */
    private static byte[] index(byte[]... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(entries.length);
        for (byte[] entry : entries) {
            out.writeInt(entry.length);
            out.writeInt(UpdateServer.checksum(entry));
        }
        return bytes.toByteArray();
    }
}
