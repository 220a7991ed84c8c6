/*
 * Builds a data folder in which archive 0 file 1 is a folder with entries "p11" (20000 bytes) and
 * "_", and file 2 is plain text. It then runs UpdateServer on 43580 and fetches through
 * ConnectionWorker and Guard. All three workers share one cache folder: first with the server up,
 * then with it closed so only the cache can answer, then after file 2 changes so that its cached
 * copy no longer matches the index.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.UpdateServer;

/** A real file through the stand-in, ConnectionWorker, the disk cache and Bzip2Decoder into Guard. */
class UpdateChainTest {

    @TempDir
    Path temp;

    @Test
    void fetchesFillsTheCacheReadsItBackAndRefetchesAChangedFile() throws Exception {
        File data = temp.resolve("data").toFile();
        File archive = new File(data, "0/1");
        archive.mkdirs();
        byte[] font = new byte[20000];
        for (int i = 0; i < font.length; i++) {
            font[i] = (byte) (i * 7 % 251);
        }
        Files.write(new File(archive, "p11").toPath(), font);
        // The server maps "_" to the entry with the empty name, so Guard returns it for "".
        Files.write(new File(archive, "_").toPath(), new byte[] { 1, 2, 3 });
        Files.write(new File(data, "0/2").toPath(), "first".getBytes());
        CacheLoader.folder = temp.resolve("cache").toFile();

        UpdateServer server = start(data);
        ConnectionWorker worker = new ConnectionWorker(new Util());
        // The last fetch argument is 20000 while a server is running and 1500 offline, where only
        // the cache can answer.
        Guard guard = new Guard(worker.fetch(0, 1, 20000));
        assertArrayEquals(font, guard.loadFile("p11"), "more than two 8191-byte frames arrive whole");
        assertArrayEquals(new byte[] { 1, 2, 3 }, guard.getFile(""));
        assertEquals("first", new String(worker.fetch(0, 2, 20000)));
        // Archive 0, file 1 is stored as 0_1.dat in the cache folder.
        assertTrue(new File(CacheLoader.folder, "0_1.dat").isFile(), "stored in the cache");
        worker.release();
        // After this, any fetch by the next worker must be answered from the cache.
        server.close();

        // the server is gone: the cache answers
        ConnectionWorker offline = new ConnectionWorker(new Util());
        assertArrayEquals(font, new Guard(offline.fetch(0, 1, 1500)).loadFile("p11"));
        offline.release();

        // a changed file no longer matches the index, so it is fetched again
        Files.write(new File(data, "0/2").toPath(), "second".getBytes());
        server = start(data);
        ConnectionWorker again = new ConnectionWorker(new Util());
        assertEquals("second", new String(again.fetch(0, 2, 20000)));
        // read returns the packed form, so it is unpacked to show that the cache now holds the new
        // copy.
        assertEquals("second", new String(CacheLoader.unpack(CacheLoader.read(0, 2))));
        again.release();
        server.close();
    }

    private static UpdateServer start(File data) throws Exception {
        // The ServerSocket is bound in the constructor, before the thread starts, so the worker's
        // connection waits in the backlog instead of being refused.
        UpdateServer server = new UpdateServer(data, 43580);
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
