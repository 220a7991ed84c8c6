/*
 * Keeps a socket connection to a file server and moves cache files over it, one step per call to
 * pump(). tryConnect() opens the socket through a SocketConnector and runs a handshake, tracked in
 * session.state: 0 sends the hello, 1 reads a status byte, 2 reads the master index size and
 * checksum, and 3 is the working state. In state 3 it sends requests from highQueue and then
 * lowQueue, and reads the data back in slot-tagged chunks. The shared buffer, pendingCount and
 * pendingRequest carry progress from one pump to the next. Any exception makes pump() reconnect,
 * or abort once session.state has gone negative.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

public final class ConnectionWorker extends WorkerBase {
    /**
     * Text printed before the numbers of a file whose checksum does not match; it is set once in
     * the static initializer.
     */
    private static final String logPrefix;
    /**
     * Time of the last read, or of a send that made the worker busy; it is only set here, never
     * read.
     */
    private long lastIoTime;
    /**
     * Time of the last write; pump() uses it for the 10-second keep-alive and handshake timer.
     */
    private long lastSendTime;
    /**
     * Start time of the last connect attempt; attempts are held at least 1000 ms apart.
     */
    private long lastConnectTime;
    private SocketStream stream;
    private SocketConnector connector;
    private PacketBuffer buffer;
    /**
     * Number of request slots handed out on this connection; slots stay numbered 0 to
     * pendingCount-1, and there are at most 128.
     */
    private int pendingCount;
    /**
     * Last statusFlag value reported to the server; disconnect() resets it so a true flag is sent
     * again after reconnecting.
     */
    private boolean clientFlag;
    /**
     * Entry whose next chunk is due, kept between pumps while the chunk has not fully arrived.
     */
    private CacheEntry pendingRequest;

    static {
        // Each character is XORed with 91 ^ key, where the key repeats over seven values by
        // position.
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 7) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 89;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 39;
                    break;
                case 4:
                    key = 98;
                    break;
                case 5:
                    key = 2;
                    break;
                default:
                    key = 109;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (91 ^ key));
        }
        logPrefix = new String(chars).intern();
    }

    public ConnectionWorker(Util client) {
        super(client);
        this.lastIoTime = 0L;
        this.lastSendTime = 0L;
        this.lastConnectTime = 0L;
        this.stream = null;
        this.connector = null;
        // One 8192-byte buffer serves for outgoing packets, handshake replies and chunk slot
        // bytes, so none of these may overlap in time.
        this.buffer = new PacketBuffer(new byte[8192]);
        this.clientFlag = false;
    }

    @Override
    public void pump() {
        try {
            // False means no attempt is allowed yet (paused, or within one second of the last), so
            // there is nothing to do.
            if (!this.tryConnect()) {
                return;
            }

            // Ten seconds without a send is either a handshake that has stalled, which is treated
            // as a dropped connection, or an idle link, which gets a one-byte keep-alive.
            if (Settings.clock.now() - this.lastSendTime >= 10000L) {
                if (this.session.state != 3) {
                    throw new EOFException();
                }

                // keep-alive
                this.buffer.position = 0;
                this.buffer.writeByte(0);
                this.stream.write(this.buffer.data, 0, 1);
                this.lastSendTime = Settings.clock.now();
                return;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            // A negative state, such as -2 from a rejected handshake, means the worker must stop
            // rather than retry.
            if (this.session.state < 0) {
                this.abort();
                return;
            }

            this.reconnect();
        }

    }

    /**
     * Moves the connection forward as far as the bytes on hand allow and returns true; it throws
     * instead of returning when the link has to be dropped.
     */
    private boolean tryConnect() throws IOException {
        if (this.stream == null && this.connector == null) {
            if (Settings.instance.paused || Settings.clock.now() - this.lastConnectTime < 1000L) {
                return false;
            }

            this.lastConnectTime = Settings.clock.now();
            this.connector = new SocketConnector(this.client, 43580);
            this.lastIoTime = this.lastSendTime = Settings.clock.now();
        }

        // The connector may not have a socket yet; then stream stays null and the next pump asks
        // again.
        if (this.connector != null) {
            Socket socket = this.connector.getSocket();
            if (socket != null) {
                this.stream = new SocketStream(socket, this.client);
                this.lastIoTime = this.lastSendTime = Settings.clock.now();
            }
        }

        if (this.stream == null) {
            return true;
        }

        // Called before any I/O on this pass, so a failure it throws reaches pump()'s reconnect
        // handling.
        this.stream.checkError();
        PacketBuffer packet = this.buffer;
        if (this.session.state == 0) {
            packet.position = 0;
            // The hello is five bytes: one type byte and two shorts.
            packet.writeByte(21);
            packet.writeShort(2);
            packet.writeShort(43292);
            this.stream.write(packet.data, 0, packet.position);
            this.lastSendTime = Settings.clock.now();
            this.session.state = 1;
        }

        if (this.session.state == 1) {
            if (this.stream.available() < 1) {
                return true;
            }

            this.stream.read(packet.data, 0, 1);
            this.lastIoTime = Settings.clock.now();
            packet.position = 0;
            int response = packet.readUnsignedByte();
            // Status 0 moves on to state 2. Status 1 sets state -2 so that pump() aborts, and any
            // other value only forces a reconnect.
            if (response != 0) {
                if (response != 1) {
                    throw new EOFException();
                }

                this.session.state = -2;
                throw new EOFException();
            }

            this.session.state = 2;
        }

        if (this.session.state == 2) {
            if (this.stream.available() < 10) {
                return true;
            }

            // The 10-byte reply is a 2-byte marker, a 4-byte size and a 4-byte checksum.
            this.stream.read(packet.data, 0, 10);
            this.lastIoTime = Settings.clock.now();
            packet.position = 0;
            int magic = packet.readUnsignedShort();
            if (magic != 59835) {
                throw new RuntimeException();
            }

            int size = packet.readInt();
            if (size < 0) {
                size = 0;
            }

            int checksum = packet.readInt();
            // A changed size or checksum makes the held master index stale, so it is dropped and
            // requested again below.
            if (size != this.session.indexSize || checksum != this.session.indexChecksum) {
                this.session.masterIndex = null;
                this.session.indexSize = size;
                this.session.indexChecksum = checksum;
            }

            this.session.state = 3;
            this.session.count = 0;
            // Key 255/255 stands for the master index itself; if it cannot be queued, the
            // connection is dropped.
            if (this.session.masterIndex == null && !this.session.requestIndex(255, 255, true, true)) {
                throw new RuntimeException();
            }
        }

        if (this.session.state == 3) {
            // A change of the client's statusFlag is reported with a one-byte message before any
            // requests.
            boolean flag = this.client.statusFlag;
            if (this.clientFlag != flag) {
                this.clientFlag = flag;
                packet.position = 0;
                packet.writeByte(4);
                this.stream.write(packet.data, 0, packet.position);
                this.lastSendTime = this.lastIoTime = Settings.clock.now();
            }

            packet.position = 0;
            boolean wasBusy = this.isBusy();
            boolean ready = this.indexesReady();

            for (int queueIndex = 0; queueIndex != 2; ++queueIndex) {
                LinkedQueue queue = queueIndex == 0 ? this.highQueue : this.lowQueue;

                // Each request takes four bytes, so the 512-byte packet limit, the stream's write
                // capacity and the cap of 128 slots all bound how many go out in one pump.
                for (CacheEntry entry = (CacheEntry) queue.first(); entry != null && this.pendingCount < 128 && 512 - packet.position >= 4
                        && this.stream.writeCapacity() - packet.position >= 6; entry = (CacheEntry) queue.next()) {
                    this.queueRequest(entry, 1 + queueIndex, ready);
                }
            }

            if (packet.position != 0) {
                this.stream.write(packet.data, 0, packet.position);
                this.lastSendTime = Settings.clock.now();
                // lastIoTime moves to the send time only when this write made the worker busy.
                if (!wasBusy && this.isBusy()) {
                    this.lastIoTime = this.lastSendTime;
                }
            }

            // responses arrive in chunks, each preceded by the index of the request it belongs to
            while (true) {
                int available = this.stream.available();
                CacheEntry request = this.pendingRequest;
                int archive = 0;
                int file = 0;
                int size = 0;
                int checksum = 0;
                int toRead;
                if (request != null) {
                    // The id packs the archive into the upper bits and the file into the low 16
                    // bits. Archive 255 selects the master index, and 255/255 selects the index of
                    // the master index.
                    archive = request.id >>> 16;
                    file = request.id & 0xffff;
                    if (archive != 255) {
                        size = this.session.archiveIndexes[archive].sizes[file];
                        checksum = this.session.archiveIndexes[archive].checksums[file];
                    } else if (file != 255) {
                        size = this.session.masterIndex.sizes[file];
                        checksum = this.session.masterIndex.checksums[file];
                    } else {
                        size = this.session.indexSize;
                        checksum = this.session.indexChecksum;
                    }

                    // Chunks are capped at 8191 bytes. For example, a 20000-byte file is read as
                    // 8191 + 8191 + 3618 bytes, each chunk with its own slot byte.
                    toRead = size - request.offset;
                    if (toRead > 8192 - 1) {
                        toRead = 8192 - 1;
                    }
                } else {
                    toRead = 1;
                }

                // Reading waits until the whole chunk is there; pendingRequest keeps the place for
                // the next pump.
                if (available < toRead) {
                    return true;
                }

                packet.position = 0;
                if (request != null) {
                    byte[] data = request.received;
                    if (data == null) {
                        data = request.received = new byte[size];
                    }

                    if (toRead > 0) {
                        this.stream.read(data, request.offset, toRead);
                        this.lastIoTime = Settings.clock.now();
                    }

                    request.offset += toRead;
                    this.pendingRequest = null;
                    if (request.offset >= size) {
                        request.complete = true;
                        // A checksum mismatch drops the connection, so the file is fetched again;
                        // Config.verbose skips the check.
                        if (!Config.verbose && checksum != this.loader.checksum(data, 0, size)) {
                            if (Settings.instance.mode != 32) {
                                System.out.println(logPrefix + archive + "" + file + "" + size + "" + checksum + ""
                                        + this.loader.checksum(data, 0, size));
                            }

                            throw new EOFException();
                        }

                        if (this.loader.store(archive, file, data, 0, size)) {
                            request.stored = true;
                            if (!request.keep) {
                                request.unlink();
                            }
                        } else {
                            request.stored = false;
                            // A failed store re-enqueues the entry through the session unless it
                            // is kept.
                            if (!request.keep) {
                                request.unlink();
                                this.session.enqueue(request);
                            }
                        }

                        --this.pendingCount;
                        int finishedIndex = request.slot;
                        request.slot = -1;

                        // Slots above the finished one move down by one, so that numbering stays
                        // dense and matches the next pendingCount++. For example, with slots 0, 1
                        // and 2, finishing 1 turns 2 into 1, and the next new request gets slot 2.
                        for (int queueIndex = 0; queueIndex != 2; ++queueIndex) {
                            LinkedQueue queue = queueIndex == 0 ? this.highQueue : this.lowQueue;

                            for (CacheEntry entry = (CacheEntry) queue.first(); entry != null; entry = (CacheEntry) queue.next()) {
                                if (entry.slot > finishedIndex) {
                                    --entry.slot;
                                }
                            }
                        }
                    }

                    continue;
                }

                if (toRead > 0) {
                    this.stream.read(packet.data, 0, toRead);
                    this.lastIoTime = Settings.clock.now();
                }

                // With no chunk in progress, the next byte names the slot the following chunk
                // belongs to.
                int requestIndex = packet.readUnsignedByte();

                search:
                for (int queueIndex = 0; queueIndex != 2; ++queueIndex) {
                    LinkedQueue queue = queueIndex == 0 ? this.highQueue : this.lowQueue;

                    for (request = (CacheEntry) queue.first(); request != null; request = (CacheEntry) queue.next()) {
                        if (request.slot == requestIndex) {
                            break search;
                        }
                    }
                }

                this.pendingRequest = request;
                // A slot that matches no entry, or one already complete or never requested, breaks
                // the stream's framing.
                if (request == null || request.complete || request.offset < 0) {
                    throw new EOFException();
                }
            }
        }

        return true;
    }

    /**
     * Writes one request message into buffer for an entry, or settles the entry without network
     * I/O. Priority 1 or 2 is sent for a new request and 3 for a change of urgency.
     */
    private void queueRequest(CacheEntry entry, int priority, boolean ready) {
        if (entry.complete) {
            return;
        }

        int archive = entry.id >>> 16;
        int file = entry.id & 0xffff;
        // Offset -1 marks an entry not yet requested; its size is looked up first, and it waits
        // while the index it needs is not loaded.
        if (entry.offset == -1) {
            int size = -1;
            if (archive != 255) {
                if (!ready) {
                    return;
                }

                ArchiveIndex index = this.session.archiveIndexes[archive];
                if (file < index.count) {
                    size = index.sizes[file];
                }
            } else if (file != 255) {
                if (this.session.masterIndex == null) {
                    return;
                }

                if (file < this.session.masterIndex.count) {
                    size = this.session.masterIndex.sizes[file];
                }
            } else {
                size = this.session.indexSize;
                if (size < 0) {
                    return;
                }
            }

            // A file beyond its index's count gets no size, so its entry is dropped.
            if (size < 0) {
                entry.unlink();
                return;
            }

            // An empty file is never sent: a kept entry is completed at once with an empty array,
            // and any other entry is dropped.
            if (size == 0) {
                if (!entry.keep) {
                    entry.unlink();
                    return;
                }

                entry.complete = true;
                entry.stored = true;
                entry.offset = 0;
                entry.received = new byte[0];
                return;
            }
        }

        boolean urgent = priority == 1;
        if (entry.offset == -1) {
            entry.offset = 0;
        } else {
            if (entry.urgent == urgent) {
                return;
            }

            // already requested, only the priority changes
            priority = 3;
        }

        entry.urgent = urgent;
        if (priority == 1 || priority == 2) {
            // Only new requests use up a slot, and the server's chunks refer back to it.
            entry.slot = this.pendingCount++;
        }

        this.buffer.writeByte(priority);
        this.buffer.writeMedium(entry.id);
    }

    @Override
    public boolean isConnected() {
        // True both while a connect is in progress and once a stream exists.
        return this.connector != null || this.stream != null;
    }

    @Override
    public void disconnect() {
        SocketConnector connector = this.connector;
        // Each field is cleared before its close, so isConnected() is already false while closing.
        if (connector != null) {
            this.connector = null;
            connector.close();
        }

        SocketStream stream = this.stream;
        if (stream != null) {
            this.stream = null;
            stream.close();
        }

        // Slot numbers and any partly read chunk belong to the old connection and are not valid
        // after it.
        this.pendingCount = 0;
        this.pendingRequest = null;
        this.clientFlag = false;
    }

    @Override
    public void release() {
        this.disconnect();
        // After the buffer is dropped, the worker cannot pump again.
        this.buffer = null;
    }
}
