package client.applet;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AudioPlayer;
import unnamed.BitmapFont;
import unnamed.BubbleList;
import unnamed.ColorEntry;
import unnamed.DataTable;
import unnamed.DrawableDefinition;
import unnamed.Guard;
import unnamed.IntTable;
import unnamed.LocType;
import unnamed.Placement;
import unnamed.ConnectionWorker;
import unnamed.DelayTimer;
import unnamed.GameCanvas;
import unnamed.ImageLoader;
import unnamed.PixelCanvas;
import unnamed.SceneBuilder;
import unnamed.Settings;
import unnamed.SpriteCache;
import unnamed.Util;

/**
 * The running client: it starts the applet shell in its own window or in a host window, loads
 * its data in setup(), runs the game logic in tick() and draws each frame in postFrame().
 */
public class Game extends GameApplet {

    private static final long serialVersionUID = 1L;

    public static boolean embedded;
    public static Game instance;
    public static Game applet;
    public static int hoveredInterfaceId = -1;
    public static int openInterfaceId = -1;
    public static int chatOffset;
    public static boolean shiftPressed;
    /** The setting client.developer: Shift+T starts the timer. */
    public static boolean developerMode = Boolean.getBoolean("client.developer");
    public static boolean windowFocused;
    public static boolean shiftToZoom;
    public static int cameraZoom = 600;
    public static int screenMode;
    public static int chatScrollPosition;
    public static int chatScrollHeight;
    public static boolean chatRedraw;
    public static int[] tabInterfaceIds = { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
    public static int currentTab;
    public static boolean tabRedraw;
    public static SceneBuilder sceneBuilder;
    public static boolean bubblesActive = true;
    public static int gameAreaWidth = 765;
    public static int gameAreaHeight = 503;
    public static boolean useSecondary;
    public static int tick;
    public static int perspectiveShift = 9;
    public static int cycle;
    public static final int[] bitMasks = new int[32];

    private static final Random random = new Random();

    private static final List<ChatMessage> messages = new ArrayList<ChatMessage>();

    private static final Player localPlayer = new Player();

    static {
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
    public int animationCycle;
    public int[] varps = new int[2000];

    /** The font of every text the client draws; null without data. */
    public BitmapFont font;
    private BubbleList bubbles;
    private DelayTimer timer;
    private boolean timerShown;
    ConnectionWorker updateWorker;

    public Game() {
        instance = this;
        applet = this;
    }

    public static void main(String[] args) {
        Game game = new Game();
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
        messages.add(message);
        chatRedraw = true;
    }

    public static List<ChatMessage> getMessages() {
        return messages;
    }

    public static Settings getSettings() {
        return Settings.systemInfo;
    }

    public static void setCameraZoom(int zoom, boolean moveSlider) {
        cameraZoom = zoom;
        if (moveSlider) {
            moveSlider(22306, zoom);
        }
    }

    public static void setBrightness(double value, boolean moveSlider) {
        brightness = value;
        if (moveSlider) {
            moveSlider(22304, value);
        }
    }

    /** The brightness the palette is built with. */
    public static double brightness = 0.8D;

    /** Moves the slider whose component has that action id to the value. */
    public static void moveSlider(int actionId, double value) {
        for (unnamed.SpriteHolder holder : unnamed.SpriteHolder.cache) {
            if (holder != null && holder.slider != null && holder.actionId == actionId) {
                holder.slider.setValue(value);
            }
        }
    }

    public static int randomOffset(int n) {
        return random.nextInt(n + 1);
    }

    public static int nextRandom(int n) {
        return random.nextInt(n);
    }

    public void startTimer(int ms) {
        timer = new DelayTimer();
        timer.setDelaySeconds(ms / 1000);
        timerShown = false;
    }

    public void closeInterfaces() {
        openInterfaceId = -1;
        selectedInterfaceId = -1;
        messagePromptOpen = false;
        inputBox.active = false;
        tabRedraw = true;
    }

    /** With Ctrl or Alt held: F switches to the fixed layout, R to the resizable one. */
    public void handleShortcutKey(int keyCode) {
        if (keyCode == 'F' && screenMode != 0) {
            setScreenMode(0, 765, 503);
        } else if (keyCode == 'R' && screenMode != 1) {
            setScreenMode(1, 900, 600);
        }
    }

    void setScreenMode(int mode, int width, int height) {
        layoutMode = mode;
        screenMode = mode;
        frameWidth = width;
        frameHeight = height;
        if (!embedded) {
            openWindow(false, width, height, mode == 1, false);
        }
        mapImage = ImageLoader.create(width, height);
        gameAreaWidth = width;
        gameAreaHeight = height;
    }

    @Override
    void setup() {
        drawProgress(10, "");
        updateWorker = new ConnectionWorker(new Util());
        byte[] title = fetch(0, 1);
        if (title != null) {
            font = new BitmapFont(false, "p11", new Guard(title));
        }
        drawProgress(30, "");
        byte[] media = fetch(0, 2);
        if (media != null) {
            SpriteCache.media = new Guard(media);
        }
        drawProgress(50, "");
        byte[] config = fetch(0, 4);
        if (config != null) {
            Guard tables = new Guard(config);
            LocType.load(tables.getFile("loc_a"), tables.getFile("loc_b"));
            ColorEntry.loadAll(tables.getFile("underlays"));
            DrawableDefinition.load(tables.getFile("particles"));
            IntTable.loadInts(tables.getFile("ints"));
            DataTable.load(tables.getFile("emitters"));
            Placement.loadEntries(tables.getFile("placements"));
        }
        drawProgress(90, "");
        getSettings().setMusicVolume(getSettings().musicVolume, false);
        drawProgress(100, "");
        bubbles = new BubbleList();
    }

    private boolean fetched;

    /** File f of archive a, from the cache or the update server; without the server only the first waits. */
    byte[] fetch(int archive, int file) {
        long wait = updateWorker.indexesReady() ? 20000L : fetched ? 0L : 5000L;
        fetched = true;
        return updateWorker.fetch(archive, file, wait);
    }

    @Override
    void tick() {
        tick++;
        cycle++;
        if (updateWorker != null && !updateWorker.stopped) {
            updateWorker.pump();
        }
        if (!loggedIn && bubbles != null) {
            bubbles.updateAll();
        }
        for (int key = readKey(-1); key != -1; key = readKey(-1)) {
            handleTypedKey(key);
        }
        if (timer != null && !timerShown && timer.isDelayElapsed()) {
            timerShown = true;
            addMessage(new ChatMessage(0, MessageType.NORMAL, 0, "timer done", 0));
        }
    }

    void handleTypedKey(int key) {
    }

    @Override
    void postFrame() {
        animationCycle++;
        checkFrameSize();
        mapImage.bind();
        PixelCanvas.fillRect(0, 0, frameWidth, frameHeight, 0);
        if (!loggedIn && bubbles != null) {
            bubbles.drawAll(0, 0);
        }
        if (!loggedIn && font != null) {
            font.drawCenteredText("Press Enter to log in", frameWidth / 2, frameHeight / 2, 0xffff00, 0);
        }
        if (graphics != null) {
            Dimension offset = getOffset();
            mapImage.drawTo(graphics, offset.width, offset.height);
        }
    }

    /** In the resizable layout the frame follows the window. */
    private void checkFrameSize() {
        if (layoutMode == 0) {
            return;
        }
        int width = embedded ? getWidth() : frame.getWidth() - frame.getInsets().left - frame.getInsets().right;
        int height = embedded ? getHeight() : frame.getHeight() - frame.getInsets().top - frame.getInsets().bottom;
        if (width > 0 && height > 0 && (width != mapImage.width || height != mapImage.height)) {
            frameWidth = gameAreaWidth = width;
            frameHeight = gameAreaHeight = height;
            mapImage = ImageLoader.create(width, height);
            graphics = getCanvas().getGraphics();
        }
    }

    @Override
    void render() {
        if (mapImage != null && graphics != null) {
            Dimension offset = getOffset();
            mapImage.drawTo(graphics, offset.width, offset.height);
        }
    }

    @Override
    void cleanup() {
        if (updateWorker != null) {
            updateWorker.release();
        }
        AudioPlayer.shutdown();
        SpriteCache.clear();
    }
}
