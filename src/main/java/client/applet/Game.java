/*
 * Runs the client on shared static and instance state. setup() fetches five files of archive 0
 * through the update worker and builds the font, sprites, tables and palette from them. Each
 * tick() pumps that worker, flushes outgoing bytes and reads incoming packets, which handlePacket
 * stores in fields or queues in the received lists; tickWorld then turns those queues into
 * projectiles, timed objects and particles. postFrame() draws the title or the world, then chat,
 * tab and open interface into screenImage, and copies it to the window's graphics. Login must
 * succeed before any packet is read, because it creates the stream and both ciphers.
 */
package client.applet;

import java.awt.Dimension;
import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AudioPlayer;
import unnamed.BitmapFont;
import unnamed.Bootstrap;
import unnamed.BubbleList;
import unnamed.BufferUtil;
import unnamed.Camera;
import unnamed.ColorEntry;
import unnamed.ConnectionWorker;
import unnamed.DataTable;
import unnamed.DelayTimer;
import unnamed.DrawableDefinition;
import unnamed.GameCanvas;
import unnamed.Guard;
import unnamed.ImageLoader;
import unnamed.IntTable;
import unnamed.IsaacRandom;
import unnamed.Level;
import unnamed.LocType;
import unnamed.ModelRegistry;
import unnamed.PacketBuffer;
import unnamed.PixelCanvas;
import unnamed.Placement;
import unnamed.ProjectileModelSource;
import unnamed.SceneBuilder;
import unnamed.ScreenSizes;
import unnamed.Settings;
import unnamed.SocketConnector;
import unnamed.SocketStream;
import unnamed.SoundPlayer;
import unnamed.Particle;
import unnamed.SpriteCache;
import unnamed.SpriteHolder;
import unnamed.TimedModelSource;
import unnamed.Util;
import unnamed.VarbitModelSource;

/**
 * The running client: it starts the applet shell in its own window or in a host window, loads
 * its data in setup(), runs the game logic in tick() and draws each frame in postFrame().
 */
public class Game extends GameApplet {

    private static final long serialVersionUID = 1L;

    /**
     * Set from the first program argument; true draws into a host canvas and never opens a window
     * of its own.
     */
    public static boolean embedded;
    /**
     * Both point at the single Game, set in the constructor.
     */
    public static Game instance;
    public static Game applet;
    /**
     * Rewritten every tick to the current tab's interface.
     */
    public static int hoveredInterfaceId = -1;
    public static int openInterfaceId = -1;
    /**
     * Raises the top of the resizable chat area and its drag handle by this many pixels.
     */
    public static int chatOffset;
    public static boolean shiftPressed;
    /** The setting client.developer: Shift+T starts the timer. */
    public static boolean developerMode = Boolean.getBoolean("client.developer");
    public static boolean windowFocused;
    public static boolean shiftToZoom;
    /**
     * Distance of the camera from the local player in world units; drawWorld splits it by the
     * pitch into a horizontal and a vertical part.
     */
    public static int cameraZoom = 1000;
    public static int screenMode;
    /**
     * Pixels by which drawChatArea moves the chat lines down.
     */
    public static int chatScrollPosition;
    public static int chatScrollHeight;
    public static boolean chatRedraw;
    /**
     * Interface id shown in each of the 14 tabs, indexed by currentTab; -1 draws nothing.
     */
    public static int[] tabInterfaceIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    public static int currentTab;
    public static boolean tabRedraw;
    public static SceneBuilder sceneBuilder = new SceneBuilder(new Bootstrap());
    public static boolean bubblesActive = true;
    public static int gameAreaWidth = 765;
    public static int gameAreaHeight = 503;
    public static boolean useSecondary;
    public static int tick;
    public static int perspectiveShift = 9;
    public static int cycle;
    /**
     * bitMasks[k] has the low k+1 bits set.
     */
    public static final int[] bitMasks = new int[32];

    private static final Random random = new Random();

    /**
     * Every chat line, oldest first; drawChatArea draws from the end, so the newest is lowest.
     */
    private static final List<ChatMessage> messages = new ArrayList<ChatMessage>();

    private static final Player localPlayer = new Player();

    static {
        // The shift runs on a long so that k = 31 gives (1 << 32) - 1, all 32 bits, which the int
        // cast keeps as -1; bitMasks[0] is 1 and bitMasks[7] is 255.
        for (int k = 0; k < 32; k++) {
            bitMasks[k] = (int) ((1L << k + 1) - 1);
        }
    }

    public boolean loggedIn;
    public int selectedInterfaceId = -1;
    public boolean inputDialogOpen;
    public int inputDialogState;
    public boolean messagePromptOpen;
    public InputBox inputBox = new InputBox();
    public OutBuffer outBuffer;
    public int[] configValues = new int[2000];
    public boolean inputLocked;
    /**
     * Counts frames drawn, not ticks.
     */
    public int animationCycle;
    /**
     * Filled by packet 6 with a signed 16-bit value at an unsigned 16-bit index.
     */
    public int[] varps = new int[2000];

    /** The font of every text the client draws; null without data. */
    public BitmapFont font;
    private BubbleList bubbles;
    private DelayTimer timer;
    private boolean timerShown;
    /**
     * Created at the start of setup; every fetch goes through it.
     */
    ConnectionWorker updateWorker;

    public Game() {
        instance = this;
        applet = this;
    }

    public static void main(String[] args) {
        Game game = new Game();
        // Only the exact first argument "embedded" selects the host canvas, sized 1000 by 503; any
        // other start opens a 765x503 window.
        embedded = args.length > 0 && args[0].equals("embedded");
        if (embedded) {
            new GameCanvas(game, 1000, 503);
        } else {
            game.frame = new GameFrame(game, 765, 503, false, false);
        }
        game.loadWorld(503, 765);
    }

    public static Game getInstance() {
        return instance;
    }

    public static Tile getCoordinates() {
        return localPlayer.getTile();
    }

    public static Player getLocalPlayer() {
        return localPlayer;
    }

    public static void addMessage(ChatMessage message) {
        // Sets chatRedraw so the chat area is drawn anew.
        messages.add(message);
        chatRedraw = true;
    }

    public static List<ChatMessage> getMessages() {
        return messages;
    }

    public static Settings getSettings() {
        return Settings.instance;
    }

    public static void setCameraZoom(int zoom, boolean moveSlider) {
        // Stored first; drawWorld reads it each frame, so the new distance shows on the next
        // frame.
        cameraZoom = zoom;
        if (moveSlider) {
            // setup passes true so the slider starts at the stored value; false changes only the
            // camera.
            moveSlider(22306, zoom);
        }
    }

    public static void setBrightness(double value, boolean moveSlider) {
        // The static field is written before the palette is rebuilt, and every brighten call at
        // draw time reads it, so interface colours and the palette change together.
        brightness = value;
        buildPalette(value);
        if (moveSlider) {
            moveSlider(22304, value);
        }
    }

    /** The brightness the palette is built with: each channel is raised to it, so below 1.0 lightens colours. */
    public static double brightness = 0.8D;

    /** Colours by packed hue (6 bits), saturation (3 bits) and lightness (7 bits), at the brightness. */
    public static final int[] palette = new int[65536];

    static void buildPalette(double brightness) {
        // index runs hueSaturation * 128 + lightness, so an entry sits at hue << 10 | saturation
        // << 7 | lightness, and 512 * 128 fills all 65536 entries.
        int index = 0;
        for (int hueSaturation = 0; hueSaturation < 512; hueSaturation++) {
            // Adding half a step (1/128 for hue buckets of 1/64, 1/16 for saturation buckets of
            // 1/8) takes each bucket's middle rather than its lower edge.
            double hue = (hueSaturation >> 3) / 64D + 0.0078125D;
            double saturation = (hueSaturation & 7) / 8D + 0.0625D;
            for (int lightness = 0; lightness < 128; lightness++) {
                double light = lightness / 128D;
                // q and p are the upper and lower bounds of the HSL conversion; at lightness 0.5
                // and saturation 0.5625, q = 0.5 + 0.5625 - 0.28125 = 0.78125 and p = 0.21875.
                double q = light < 0.5D ? light * (1D + saturation) : light + saturation - light * saturation;
                double p = 2D * light - q;
                // A channel of 1.0 gives 256, so the Math.min below keeps each at 255.
                int red = (int) (channel(p, q, hue + 1D / 3D) * 256D);
                int green = (int) (channel(p, q, hue) * 256D);
                int blue = (int) (channel(p, q, hue - 1D / 3D) * 256D);
                // The colour is brightened here, so the whole table must be rebuilt when the
                // brightness changes.
                palette[index++] = brighten(Math.min(255, red) << 16 | Math.min(255, green) << 8 | Math.min(255, blue), brightness);
            }
        }
    }

    private static double channel(double p, double q, double t) {
        // t is first wrapped into 0..1, since hue plus or minus 1/3 can fall below 0 or above 1.
        if (t < 0D) {
            t += 1D;
        }
        if (t > 1D) {
            t -= 1D;
        }
        // A piecewise ramp: rising over the first sixth, q up to a half, falling until two thirds,
        // then p; with p = 0, q = 1 and t = 0.1 the first branch gives 0.6.
        if (6D * t < 1D) {
            return p + (q - p) * 6D * t;
        }
        if (2D * t < 1D) {
            return q;
        }
        if (3D * t < 2D) {
            return p + (q - p) * (2D / 3D - t) * 6D;
        }
        return p;
    }

    /** The colour at the brightness: each channel raised to its power. */
    public static int brighten(int rgb, double brightness) {
        // Dividing by 256 keeps each channel below 1, so the power stays between 0 and 1; at
        // brightness 0.8 a channel of 128 becomes 0.5^0.8 * 256, about 147.
        int red = (int) (Math.pow((rgb >> 16 & 0xff) / 256D, brightness) * 256D);
        int green = (int) (Math.pow((rgb >> 8 & 0xff) / 256D, brightness) * 256D);
        int blue = (int) (Math.pow((rgb & 0xff) / 256D, brightness) * 256D);
        return Math.min(255, red) << 16 | Math.min(255, green) << 8 | Math.min(255, blue);
    }

    /** Moves the slider whose component has that action id to the value. */
    public static void moveSlider(int actionId, double value) {
        // Every matching holder moves, not only the first; empty cache slots and holders without a
        // slider are skipped.
        for (SpriteHolder holder : SpriteHolder.cache) {
            if (holder != null && holder.slider != null && holder.actionId == actionId) {
                holder.slider.setValue(value);
            }
        }
    }

    public static int randomOffset(int n) {
        // Returns 0 to n inclusive; Random.nextInt throws when n + 1 is not positive.
        return random.nextInt(n + 1);
    }

    public static int nextRandom(int n) {
        // Returns 0 to n - 1; n must be positive.
        return random.nextInt(n);
    }

    public void startTimer(int ms) {
        timer = new DelayTimer();
        // Integer division drops the remainder, so 2500 gives 2 seconds and anything below 1000
        // gives 0.
        timer.setDelaySeconds(ms / 1000);
        // Cleared so tick reports this timer once when it runs out.
        timerShown = false;
    }

    public void closeInterfaces() {
        // Closes both the open and the chat-box interface along with any prompt, and marks the tab
        // for redraw.
        openInterfaceId = -1;
        selectedInterfaceId = -1;
        messagePromptOpen = false;
        inputBox.active = false;
        tabRedraw = true;
    }

    /** With Ctrl or Alt held: F switches to the fixed layout, R to the resizable one. */
    public void handleShortcutKey(int keyCode) {
        // The size is picked before the key is tested; any key other than F takes the resizable
        // size but then fails the test below.
        Dimension size = keyCode == 'F' ? ScreenSizes.fixedLayout() : ScreenSizes.resizableLayout();
        // Switches only when the layout actually changes, so F while already fixed does nothing.
        if (keyCode == 'F' && screenMode != 0 || keyCode == 'R' && screenMode != 1) {
            setScreenMode(keyCode == 'F' ? 0 : 1, size.width, size.height);
        }
    }

    synchronized void setScreenMode(int mode, int width, int height) {
        // layoutMode and screenMode are set together: checkFrameSize reads layoutMode, the drawing
        // methods read screenMode.
        layoutMode = mode;
        screenMode = mode;
        frameWidth = width;
        frameHeight = height;
        if (!embedded) {
            // Embedded, the host canvas keeps its size and only the image is recreated.
            openWindow(false, width, height, mode == 1, false);
        }
        // A fresh image of the new size replaces the old one, and the game area follows it.
        screenImage = ImageLoader.create(width, height);
        gameAreaWidth = width;
        gameAreaHeight = height;
    }

    @Override
    void setup() {
        drawProgress(10, "");
        // The worker must exist before the first fetch, which asks it whether its indexes are
        // ready.
        updateWorker = new ConnectionWorker(util);
        byte[] title = fetch(0, 1);
        // A missing file skips its step and leaves that part empty: without file 1 the font stays
        // null and no text is drawn.
        if (title != null) {
            font = new BitmapFont(false, "p11", new Guard(title));
        }
        drawProgress(30, "");
        byte[] media = fetch(0, 2);
        if (media != null) {
            SpriteCache.media = new Guard(media);
            // The cursor sprite can be set only once the sprites are loaded.
            setCursorIcon(0, true);
        }
        drawProgress(40, "");
        byte[] interfaces = fetch(0, 3);
        if (interfaces != null) {
            SpriteHolder.load(interfaces);
        }
        drawProgress(50, "");
        byte[] config = fetch(0, 4);
        if (config != null) {
            // One archive file holds every config table, each taken out by name.
            Guard tables = new Guard(config);
            LocType.load(tables.getFile("loc_a"), tables.getFile("loc_b"));
            ColorEntry.loadAll(tables.getFile("underlays"));
            DrawableDefinition.load(tables.getFile("particles"));
            IntTable.loadInts(tables.getFile("ints"));
            Level.load(tables.getFile("models"));
            DataTable.load(tables.getFile("emitters"));
            SceneBuilder.loadDefinitions(tables.getFile("world"));
            sceneBuilder.loadMap(tables.getFile("map"));
            Placement.loadEntries(tables.getFile("placements"));
        }
        drawProgress(70, "");
        byte[] textures = fetch(0, 5);
        if (textures != null) {
            ModelRegistry.load(new Guard(textures), new int[] { 1, 17, 24, 34, 40, 51, 52, 53, 54 });
        }
        drawProgress(90, "");
        // With the interfaces loaded, these calls both apply the stored values and move their
        // sliders to them; before the interfaces load, moveSlider would find no holders.
        setBrightness(brightness, true);
        setCameraZoom(cameraZoom, true);
        getSettings().setMusicVolume(getSettings().musicVolume, true);
        getSettings().setSoundVolume(SoundPlayer.volume, true);
        drawProgress(100, "");
        // Created last: tick and postFrame test for null, so the title bubbles start only once
        // setup has finished.
        bubbles = new BubbleList();
    }

    /**
     * Whether fetch has run once; decides the wait when the indexes are not ready.
     */
    private boolean fetched;

    /** File f of archive a, from the cache or the update server; without the server only the first waits. */
    byte[] fetch(int archive, int file) {
        // 20 s per file while the worker's indexes are ready; otherwise the first call may wait 5
        // s and every later one not at all, so a client without a server gets through setup after
        // one wait.
        long wait = updateWorker.indexesReady() ? 20000L : fetched ? 0L : 5000L;
        fetched = true;
        return updateWorker.fetch(archive, file, wait);
    }

    @Override
    void tick() {
        tick++;
        // Both counters advance once per tick; tick times projectiles and particle emission.
        cycle++;
        // A stopped worker is no longer pumped.
        if (updateWorker != null && !updateWorker.stopped) {
            updateWorker.pump();
        }
        // Packets are read before the world ticks, so what arrived this tick is already queued
        // when tickWorld runs.
        processGameConnection();
        if (loggedIn) {
            tickWorld();
            playAudio();
        }
        // Title-screen bubbles run only while logged out and after setup created them.
        if (!loggedIn && bubbles != null) {
            bubbles.updateAll();
        }
        // the current tab takes every wheel turn; handleHoverWheel checks that the mouse is over its list
        hoveredInterfaceId = tabInterfaceIds[currentTab];
        // Drains every key typed since the last tick; readKey returns -1 once none is left.
        for (int key = readKey(-1); key != -1; key = readKey(-1)) {
            handleTypedKey(key);
        }
        // Reported once: timerShown stays true until startTimer runs again.
        if (timer != null && !timerShown && timer.isDelayElapsed()) {
            timerShown = true;
            addMessage(new ChatMessage(0, MessageType.NORMAL, 0, "timer done", 0));
        }
    }

    /** Enter on the title screen logs in. */
    void handleTypedKey(int key) {
        // Key 10 is the line feed that Enter produces; while logged in it is ignored here.
        if (key == 10 && !loggedIn) {
            login();
        }
    }

    /** The game server's port: the setting client.gamePort. */
    static final int gamePort = Integer.getInteger("client.gamePort", 43594);

    /** The user name that logs in: the setting client.user. */
    static final String userName = System.getProperty("client.user", "player");

    /** Why the last login failed or the connection ended; shown on the title screen. */
    public String loginMessage = "";

    private final Util util = new Util();
    /**
     * Set together with loggedIn by login and cleared with it when the connection fails.
     */
    private SocketStream gameStream;
    private IsaacRandom inCipher;
    /**
     * 65536 bytes hold the largest body the unsigned 16-bit size can announce.
     */
    private final PacketBuffer inBuffer = new PacketBuffer(65536);
    /**
     * -1 while no header has been read; otherwise the opcode whose body is still awaited.
     */
    private int packetOpcode = -1;
    private int packetSize;

    /**
     * Sends the login block, written with writeBigInteger after four random seeds and the user name;
     * the seeds key the packets both ways. A reply other than 2 leaves the client logged out.
     */
    void login() {
        try {
            // The loop below polls the connector for its socket every 20 ms for up to 5 s.
            SocketConnector connector = new SocketConnector(util, gamePort);
            long end = System.currentTimeMillis() + 5000L;
            Socket socket = connector.getSocket();
            while (socket == null && System.currentTimeMillis() < end) {
                Thread.sleep(20L);
                socket = connector.getSocket();
            }
            // With no socket by then the connector is closed and the failure shown like any other
            // I/O error.
            if (socket == null) {
                connector.close();
                throw new IOException("no answer");
            }
            SocketStream stream = new SocketStream(socket, util);
            // Four random ints seed the ciphers of both directions; they travel in the block.
            int[] seeds = new int[4];
            for (int i = 0; i < 4; i++) {
                seeds[i] = random.nextInt();
            }
            PacketBuffer block = new PacketBuffer(512);
            block.writeByte(10);
            for (int seed : seeds) {
                block.writeInt(seed);
            }
            block.writeString(userName);
            block.writeBigInteger();
            // The block is sent after a leading byte 16, in one write.
            byte[] packet = new byte[block.position + 1];
            packet[0] = 16;
            System.arraycopy(block.data, 0, packet, 1, block.position);
            stream.write(packet, 0, packet.length);
            byte[] reply = new byte[1];
            // One byte answers; anything but 2 closes the stream and leaves the client logged out
            // with a message.
            stream.read(reply, 0, 1);
            if (reply[0] != 2) {
                stream.close();
                loginMessage = "Login refused";
                return;
            }
            // Outgoing packets use the seeds as sent; incoming ones use each seed plus 50, so the
            // two directions run from different seeds.
            outBuffer = new OutBuffer(new IsaacRandom(seeds));
            for (int i = 0; i < 4; i++) {
                seeds[i] += 50;
            }
            inCipher = new IsaacRandom(seeds);
            // The stream is stored only after both ciphers exist, since processGameConnection
            // needs the incoming one as soon as gameStream is set.
            gameStream = stream;
            // Drops any half-read header left from an earlier connection.
            packetOpcode = -1;
            loginMessage = "";
            loggedIn = true;
            VarbitModelSource.game = this;
        } catch (IOException | InterruptedException e) {
            // A refused connection, a silent server and an interrupted wait all end here, leaving
            // the client logged out.
            loginMessage = "No connection: " + e.getMessage();
        }
    }

    /** Sends what the tick wrote, and handles the packets that have arrived. */
    void processGameConnection() {
        // Nothing to do before login or after the connection is lost.
        if (gameStream == null) {
            return;
        }
        try {
            // All bytes the tick wrote go out in one write, then the buffer starts over at 0.
            if (outBuffer.buffer.position > 0) {
                gameStream.write(outBuffer.buffer.data, 0, outBuffer.buffer.position);
                outBuffer.buffer.position = 0;
            }
            // Handles as many whole packets as have arrived; a partial one waits for a later tick.
            while (true) {
                if (packetOpcode == -1) {
                    // The header is three bytes: the opcode and an unsigned 16-bit body size.
                    if (gameStream.available() < 3) {
                        return;
                    }
                    gameStream.read(inBuffer.data, 0, 3);
                    inBuffer.position = 0;
                    // The cipher value is subtracted before masking, since - binds tighter than &:
                    // a byte 5 with a cipher value of 260 gives -255 & 0xff = 1. The cipher
                    // advances once per header, so it must never be read twice for one packet.
                    packetOpcode = inBuffer.readUnsignedByte() - inCipher.next() & 0xff;
                    packetSize = inBuffer.readUnsignedShort();
                }
                // packetOpcode stays set while the body is incomplete, so the next tick resumes
                // here without reading the header or advancing the cipher again.
                if (gameStream.available() < packetSize) {
                    return;
                }
                gameStream.read(inBuffer.data, 0, packetSize);
                // Each body starts at position 0; bytes a handler leaves unread are overwritten by
                // the next packet.
                inBuffer.position = 0;
                handlePacket(packetOpcode, inBuffer);
                packetOpcode = -1;
            }
        } catch (IOException e) {
            // Any read or write failure ends the session: the stream is closed and dropped, and
            // the title screen shows the message.
            gameStream.close();
            gameStream = null;
            loggedIn = false;
            loginMessage = "Connection lost";
        }
    }

    /** One handler a world update. */
    void handlePacket(int opcode, PacketBuffer in) {
        // Each case reads its fields in the order the server writes them.
        switch (opcode) {
            case 1:
                localPlayer.tile.x = in.readUnsignedShort();
                localPlayer.tile.y = in.readUnsignedShort();
                localPlayer.tile.plane = in.readUnsignedShort();
                // Placements are applied once, on the first position packet; later moves only
                // change the tile.
                if (!regionBuilt) {
                    Placement.applyAll();
                    regionBuilt = true;
                }
                break;
            case 2:
                int tab = in.readUnsignedByte();
                // The cast turns 65535 into -1, so the server can clear a tab with the same -1
                // that means no interface.
                tabInterfaceIds[tab] = (short) in.readUnsignedShort();
                tabRedraw = true;
                break;
            case 3:
                addMessage(new ChatMessage(0, MessageType.NORMAL, 0, in.readString(), 0));
                break;
            case 4:
                selectedInterfaceId = in.readUnsignedShort();
                break;
            case 5:
                openInterfaceId = in.readUnsignedShort();
                break;
            case 6:
                int varp = in.readUnsignedShort();
                // The value is read signed, so 65535 arrives as -1.
                varps[varp] = in.readSignedShort();
                break;
            case 7:
                // Ten unsigned shorts, queued as they arrived; tickWorld turns them into a
                // projectile on its next run.
                receivedProjectiles.add(new int[] { in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(),
                        in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(),
                        in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort() });
                break;
            case 8:
                receivedTimedObjects.add(new int[] { in.readUnsignedShort(), in.readUnsignedShort(), in.readUnsignedShort(),
                        in.readUnsignedShort() });
                break;
            case 9:
                // Only the last song id before playAudio runs is played.
                songId = in.readUnsignedShort();
                break;
            case 10:
                receivedSounds.add(new int[] { in.readUnsignedShort(), in.readUnsignedShort() });
                break;
            default:
                // The body of an unknown opcode was already read, so the stream stays in step.
                System.out.println("unknown packet " + opcode);
        }
    }

    /**
     * Set by the first position packet.
     */
    private boolean regionBuilt;

    /** The projectiles in flight, the timed objects with their tiles, and the particles. */
    final List<ProjectileModelSource> projectiles = new ArrayList<ProjectileModelSource>();
    final List<Bootstrap.Placed> timedObjects = new ArrayList<Bootstrap.Placed>();
    final List<Particle> particles = new ArrayList<Particle>();

    /** The camera's turn and tilt, 2048 units a turn, changed by dragging with the middle button. */
    int cameraYaw;
    /**
     * Starts within the 128..383 range that onDrag keeps.
     */
    int cameraPitch = 320;

    @Override
    void onDrag(int dx, int dy) {
        // Each dragged pixel turns 4 units, and & 2047 wraps the turn: 2040 plus 3 pixels gives
        // 2052 & 2047 = 4.
        cameraYaw = cameraYaw + dx * 4 & 2047;
        // The tilt is clamped to 128..383, so a long drag stops at either end.
        cameraPitch = Math.max(128, Math.min(383, cameraPitch + dy * 2));
    }

    /** The song and the sounds the server asked for play: songs from archive 1, sounds from archive 2. */
    void playAudio() {
        if (songId != -1) {
            // The id is reset after the call so the song starts once, not every tick.
            AudioPlayer.playSong(fetch(1, songId), songId);
            songId = -1;
        }
        for (int[] sound : receivedSounds) {
            // A sound whose file is missing is skipped; the queue is cleared either way, so no
            // sound waits for a later tick.
            byte[] data = fetch(2, sound[0]);
            if (data != null) {
                AudioPlayer.playSound(data, sound[1]);
            }
        }
        receivedSounds.clear();
    }

    /** The world's work of one tick: projectiles fly and land, timed objects end, particles rise and fade. */
    void tickWorld() {
        for (int[] p : receivedProjectiles) {
            // The constructor takes the queued values in this order; p[8] is added to the current
            // tick and p[4] is passed negated.
            projectiles.add(new ProjectileModelSource(p[6], p[1], p[0], tick + p[8], p[7], p[2], -p[4], p[1], p[0], p[3], p[9]));
        }
        receivedProjectiles.clear();
        // An iterator lets finished projectiles be removed during the loop.
        for (java.util.Iterator<ProjectileModelSource> it = projectiles.iterator(); it.hasNext();) {
            ProjectileModelSource projectile = it.next();
            // Once the tick is past the projectile's last tick it is dropped before it moves
            // again.
            if (tick > projectile.totalTicks) {
                it.remove();
                continue;
            }
            // Each remaining projectile is aimed at its target at the fixed landing height, then
            // moved one step.
            projectile.launch(tick, projectile.targetY, -projectileEndHeight, projectile.targetX);
            projectile.advance(1);
        }
        for (int[] t : receivedTimedObjects) {
            TimedModelSource source = new TimedModelSource();
            source.bankId = t[0];
            source.slot = t[1];
            // Tile to world units: each tile is 128 wide and + 64 puts the object at its centre,
            // so tile 10 becomes 1344.
            timedObjects.add(new Bootstrap.Placed(source, t[2] * 128 + 64, t[3] * 128 + 64, 0, 0));
        }
        receivedTimedObjects.clear();
        for (Bootstrap.Placed placed : timedObjects) {
            TimedModelSource source = (TimedModelSource) placed.source;
            // &= can only clear active: an object older than 60 s stays inactive and drawWorld
            // skips it.
            source.active &= System.currentTimeMillis() - source.startTime < 60000L;
        }
        Level player = Level.entries[1];
        DataTable emitters = DataTable.tables == null ? null : DataTable.tables[1];
        // Particles are emitted only every third tick, one per emitter row, and only when both
        // level entry 1 and emitter table 1 are loaded.
        if (player != null && emitters != null && tick % 3 == 0) {
            for (int row = 0; row < emitters.vertices.size(); row++) {
                particles.add(new Particle(player, emitters.vertices.get(row), emitters.extras.get(row),
                        DrawableDefinition.get(emitters.definitionIds.get(row))));
            }
        }
        // Each particle updates once per tick and is removed when finished.
        for (java.util.Iterator<Particle> it = particles.iterator(); it.hasNext();) {
            Particle particle = it.next();
            particle.update();
            if (particle.finished) {
                it.remove();
            }
        }
    }

    /** The height at which projectiles land. */
    static final int projectileEndHeight = 40;

    /** The camera looks at the local player from cameraZoom away; the world is drawn in the game area. */
    void drawWorld() {
        // The same tile-centre conversion as for timed objects.
        int x = localPlayer.tile.x * 128 + 64;
        int y = localPlayer.tile.y * 128 + 64;
        if (screenMode == 0) {
            // In the fixed layout the world is clipped to the 512x334 area at 4,4; setClip takes
            // bottom, left, right, top, the order drawInterface uses when it saves and restores
            // the clip.
            PixelCanvas.setClip(338, 4, 516, 4);
        }
        // The angle tables are read as 16-bit fixed point, hence the >> 16: the horizontal part of
        // cameraZoom, turned by the yaw, offsets x and y, and the vertical part from the pitch
        // sets the height.
        int pitchCos = Level.cosineTable[cameraPitch];
        int horizontal = cameraZoom * pitchCos >> 16;
        Camera.set(x + (horizontal * Level.sineTable[cameraYaw] >> 16), -(cameraZoom * Level.sineTable[cameraPitch] >> 16),
                y - (horizontal * Level.cosineTable[cameraYaw] >> 16), cameraYaw, cameraPitch);
        BufferUtil.rotateBuffers();
        BufferUtil.updateWidgets();
        // The scene draws through a Java2D view of the pixel buffer, clipped to the same rectangle
        // as PixelCanvas.
        java.awt.Graphics2D g = PixelCanvas.createGraphics(PixelCanvas.pixels, PixelCanvas.width, PixelCanvas.height);
        g.setClip(PixelCanvas.clipLeft, PixelCanvas.clipTop, PixelCanvas.clipRight - PixelCanvas.clipLeft,
                PixelCanvas.clipBottom - PixelCanvas.clipTop);
        sceneBuilder.scene.draw(g);
        g.dispose();
        Level player = Level.entries[1];
        if (player != null) {
            // The player model, active timed objects, projectiles and particles are drawn after
            // the scene, in this order.
            player.render(sceneBuilder.scene, x, y, 0, 0, 0, Camera.x, Camera.y, Camera.z, 0, cameraPitch);
        }
        for (Bootstrap.Placed placed : timedObjects) {
            if (((TimedModelSource) placed.source).active) {
                placed.source.render(sceneBuilder.scene, placed.x, placed.y, placed.z, 0, 0, Camera.x, Camera.y, Camera.z, 0, 0);
            }
        }
        for (ProjectileModelSource projectile : projectiles) {
            projectile.render(sceneBuilder.scene, (int) projectile.posX, (int) projectile.posY, (int) projectile.posZ, 0, 0,
                    Camera.x, Camera.y, Camera.z, projectile.direction, 0);
        }
        for (Particle particle : particles) {
            particle.draw();
        }
        // Resets the clip so the chat and tab drawn next are not cut to the game area.
        PixelCanvas.resetClip();
    }

    /** Projectiles as they arrived, for the world: source x, y, target x, y, heights, angle, distance, ticks, animation. */
    final List<int[]> receivedProjectiles = new ArrayList<int[]>();

    /** Timed objects as they arrived: bank, slot, tile x, y. */
    final List<int[]> receivedTimedObjects = new ArrayList<int[]>();

    /** Sounds as they arrived: id, delay. */
    final List<int[]> receivedSounds = new ArrayList<int[]>();

    /** The song the server asked for; -1 for none. */
    int songId = -1;

    @Override
    void postFrame() {
        animationCycle++;
        // Size and graphics are checked first so the whole frame draws into an image of the
        // current size.
        checkFrameSize();
        screenImage.bind();
        // Cleared to black each frame, so nothing from the last frame remains.
        PixelCanvas.fillRect(0, 0, frameWidth, frameHeight, 0);
        if (!loggedIn && bubbles != null) {
            bubbles.drawAll(0, 0);
        }
        if (loggedIn) {
            drawWorld();
        }
        if (!loggedIn && font != null) {
            font.drawCenteredText("Press Enter to log in", frameWidth / 2, frameHeight / 2, 0xffff00, 0);
            font.drawCenteredText(loginMessage, frameWidth / 2, frameHeight / 2 + 20, 0xff4040, 0);
        }
        drawChatArea();
        drawTabArea();
        if (openInterfaceId != -1) {
            drawOpenInterface();
        }
        if (graphics != null) {
            Dimension offset = getOffset();
            if (embedded) {
                // the host around a game narrower than it
                graphics.clearRect(0, 0, offset.width, getHeight());
                graphics.clearRect(offset.width + screenImage.width, 0, getWidth(), getHeight());
                graphics.clearRect(offset.width, screenImage.height, screenImage.width, getHeight());
            }
            screenImage.drawTo(graphics, offset.width, offset.height);
        }
    }

    /** The chat lines (newest at the bottom) or the chat-box interface; in the resizable layout with its drag handle. */
    void drawChatArea() {
        // Fixed layout: lines from 345 to 455. Resizable: anchored to the frame bottom, with
        // chatOffset raising only the top; at height 700 and offset 0 the lines run from 535 to
        // 645.
        int top = screenMode == 0 ? 345 : frameHeight - 165 - chatOffset;
        int bottom = screenMode == 0 ? 455 : frameHeight - 55;
        // The box reaches 4 pixels above the top and 26 below the bottom, blended at alpha 200.
        PixelCanvas.blendRect(7, top - 4, 506, bottom - top + 30, brighten(0x3e3529, brightness), 200);
        if (screenMode != 0) {
            PixelCanvas.fillRect(242, frameHeight - 175 - chatOffset, 13, 15, brighten(0x8a7a5a, brightness));
        }
        // A chat-box interface replaces the lines entirely.
        if (selectedInterfaceId != -1) {
            drawInterface(selectedInterfaceId, 7, top, 0);
            return;
        }
        // 14 pixels per line, so ten messages give a scroll height of 140.
        chatScrollHeight = messages.size() * 14;
        // Clip bottom 4 below the last line, left 7, right 513, top at the top line.
        PixelCanvas.setClip(bottom + 4, 7, 513, top);
        for (int line = 0; line < messages.size() && font != null; line++) {
            ChatMessage message = messages.get(messages.size() - 1 - line);
            font.drawLeftText(message.text, 12, bottom - line * 14 + chatScrollPosition, 0xffffff, 0);
        }
        PixelCanvas.resetClip();
        chatRedraw = false;
    }

    /** The current tab's interface: in the fixed layout in the tab area at 519,168, at 28,37 within it. */
    void drawTabArea() {
        int id = tabInterfaceIds[currentTab];
        if (screenMode == 0) {
            // The tab image is filled with the background and bound, so the interface draws into
            // it; the screen image is bound again before the copy.
            java.util.Arrays.fill(tabArea.pixels, brighten(0x4b4233, brightness));
            tabArea.bind();
            if (id != -1) {
                drawInterface(id, 28, 37, 0);
            }
            screenImage.bind();
            tabArea.drawWithAlpha(519, 168, 256);
        } else if (id != -1) {
            // Resizable: 197 from the right edge and 267 above a bottom margin of 37 from width
            // 900 up, 74 below it; an 800x600 frame puts it at 603,259.
            drawInterface(id, frameWidth - 197, frameHeight - (frameWidth >= 900 ? 37 : 74) - 267, 0);
        }
        tabRedraw = false;
    }

    /** The fixed layout's side tab area and game area, drawn into and then copied to the frame each frame. */
    private final unnamed.Glyph tabArea = new unnamed.Glyph(246, 335);
    private final unnamed.Glyph gameArea = new unnamed.Glyph(512, 334);

    /**
     * The open interface: in the fixed layout in the game area at 4,4; otherwise where
     * ViewScroller.handleWheelDrag looks for it, 240 and 167 left of and above the centre, pulled left
     * and up by up to three 30-pixel steps while it reaches into the side panel or the chat strip.
     */
    private void drawOpenInterface() {
        if (screenMode == 0) {
            // Cleared to 0 so the previous interface does not show through.
            java.util.Arrays.fill(gameArea.pixels, 0);
            gameArea.bind();
            drawInterface(openInterfaceId, 0, 0, 0);
            screenImage.bind();
            gameArea.drawWithAlpha(4, 4, 256);
            return;
        }
        // With a 1000x600 frame the start is 260,133: x + 512 = 772 stays within 775, while y
        // moves to 103 and then 73, where 407 fits within 418.
        int x = frameWidth / 2 - 240;
        int y = frameHeight / 2 - 167;
        for (int step = 0; step < 3; step++) {
            if (x + 512 > frameWidth - 225) {
                x = Math.max(0, x - 30);
            }
            if (y + 334 > frameHeight - 182) {
                y = Math.max(0, y - 30);
            }
        }
        drawInterface(openInterfaceId, x, y, 0);
    }

    /** Draws a component at x,y: its box, sprite, slider and text, then its children, a scrollable one clipped and moved by its scroll position. */
    void drawInterface(int id, int x, int y, int depth) {
        // depth > 10 stops recursion 11 levels down, so a component listed among its own
        // descendants cannot loop forever; ids outside the cache or empty slots draw nothing.
        if (id < 0 || id >= SpriteHolder.cache.length || SpriteHolder.cache[id] == null || depth > 10) {
            return;
        }
        SpriteHolder holder = SpriteHolder.cache[id];
        if (holder.hidden) {
            return;
        }
        // -1 means no box.
        if (holder.colour != -1) {
            PixelCanvas.fillRect(x, y, holder.width, holder.height, brighten(holder.colour, brightness));
        }
        if (holder.defaultSprite != null) {
            holder.defaultSprite.drawWithAlpha(x, y, 256);
        }
        if (holder.slider != null) {
            holder.slider.setPosition(x, y);
        }
        if (holder.text != null && font != null) {
            font.drawLeftText(holder.text, x + 2, y + 12, 0xffff00, 0);
        }
        if (holder.children == null) {
            return;
        }
        int scroll = 0;
        // The current clip is saved so the children's clip can be undone afterwards.
        int clipLeft = PixelCanvas.clipLeft, clipTop = PixelCanvas.clipTop;
        int clipRight = PixelCanvas.clipRight, clipBottom = PixelCanvas.clipBottom;
        if (holder.scrollMax > 0) {
            // Clamped to 0..scrollMax - height: with scrollMax 300 and height 100, a position of
            // 250 becomes 200, and content shorter than the box gives 0.
            holder.scrollPosition = Math.max(0, Math.min(holder.scrollPosition, holder.scrollMax - holder.height));
            scroll = holder.scrollPosition;
            // The children's clip is the component's box intersected with the current clip, so
            // nested lists never draw outside their parent.
            PixelCanvas.setClip(Math.min(y + holder.height, clipBottom), Math.max(x, clipLeft),
                    Math.min(x + holder.width, clipRight), Math.max(y, clipTop));
        }
        for (int i = 0; i < holder.children.length; i++) {
            // Children are placed relative to this component and shifted up by its scroll.
            drawInterface(holder.children[i], x + holder.childX[i], y + holder.childY[i] - scroll, depth + 1);
        }
        if (holder.scrollMax > 0) {
            // Restores the saved clip.
            PixelCanvas.setClip(clipBottom, clipLeft, clipRight, clipTop);
        }
    }

    /**
     * The window's graphics are fetched each frame, so that they follow the window manager's insets and
     * the window's size. In the resizable layout the frame follows the window; embedded and logged out it
     * stays the 765x503 game. Locked against the layout switch, which runs on the event thread.
     */
    private synchronized void checkFrameSize() {
        if (!embedded) {
            graphics = frame.getGraphics();
        }
        if (layoutMode == 0) {
            return;
        }
        int width = embedded ? loggedIn ? getWidth() : 765 : frame.getWidth() - frame.getInsets().left - frame.getInsets().right;
        int height = embedded ? loggedIn ? getHeight() : 503 : frame.getHeight() - frame.getInsets().top - frame.getInsets().bottom;
        // A zero size keeps the old image; only a real change recreates it and fetches the
        // graphics again.
        if (width > 0 && height > 0 && (width != screenImage.width || height != screenImage.height)) {
            frameWidth = gameAreaWidth = width;
            frameHeight = gameAreaHeight = height;
            screenImage = ImageLoader.create(width, height);
            graphics = getCanvas().getGraphics();
        }
    }

    @Override
    void render() {
        // Copies the last finished image again without drawing anything new; before the first
        // image there is nothing to copy.
        if (screenImage != null && graphics != null) {
            Dimension offset = getOffset();
            screenImage.drawTo(graphics, offset.width, offset.height);
        }
    }

    @Override
    void cleanup() {
        // The stream is closed only when connected; the worker, audio and sprite cache are
        // released either way.
        if (gameStream != null) {
            gameStream.close();
        }
        if (updateWorker != null) {
            updateWorker.release();
        }
        AudioPlayer.shutdown();
        SpriteCache.clear();
    }
}
