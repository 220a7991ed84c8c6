/*
 * Before each test, loads the interface data and media sprites from data/, binds a fresh 765 by
 * 503 screen image and resets the tab and screen statics. The tests drive the client by setting
 * mouse coordinates and calling its draw and input methods directly. They then check the statics
 * that those calls change.
 */
package client.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.UpdateServer;
import unnamed.Guard;
import unnamed.ImageLoader;
import unnamed.InputHandler;
import unnamed.PixelCanvas;
import unnamed.Slider;
import unnamed.SpriteCache;
import unnamed.SpriteHolder;
import unnamed.ViewScroller;

/** The side tab's sliders, the scroll bounds and the keys, through the client's drawing and input. */
class ScreenTest {

    private Game game;

    @BeforeEach
    void loadTheInterfaces() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "an applet needs a display (xvfb-run)");
        // Sprites are read while the interfaces load, so media must be set before
        // SpriteHolder.load.
        SpriteCache.media = new Guard(UpdateServer.archiveOf(new File("data/0/2")));
        SpriteHolder.load(java.nio.file.Files.readAllBytes(new File("data/0/3").toPath()));
        game = new Game();
        game.screenImage = ImageLoader.create(765, 503);
        game.screenImage.bind();
        // Static game state carries over between tests, so each test starts from screen mode 0,
        // tab 0 and no open interface.
        Game.screenMode = 0;
        Game.currentTab = 0;
        Game.openInterfaceId = -1;
    }

    @Test
    void slidersSetTheirValueAndFollowIt() {
        game.drawTabArea();
        // the brightness track's left end, in the tab area at 519,168 and its interface at 28,37
        game.mouseX = 519 + 28 + 20;
        game.mouseY = 168 + 37 + 32 + 4;
        int before = Game.palette[1000];
        Slider.refreshWidgets(game.mouseX, game.mouseY);
        // The left end of the track gives the slider's minimum, 0.6.
        assertEquals(0.6D, Game.brightness, 1e-9);
        assertNotEquals(before, Game.palette[1000], "the palette is built again");
        game.mouseX += 64;
        Slider.refreshWidgets(game.mouseX, game.mouseY);
        // Moving 64 of the track's 128 pixels gives 0.6 + 64 / 128 * (1.0 - 0.6) = 0.8.
        assertEquals(0.8D, Game.brightness, 1e-9, "half the track is half the range");

        // the other way: a zoom of 1400 puts the zoom knob at the track's right end
        Game.setCameraZoom(1400, true);
        assertEquals(1400, Game.cameraZoom);
        game.drawTabArea();
        int knob = 0xc8b428;
        // Reads the pixel 5 to the left of the track's right end, which lies 128 past its left
        // end.
        assertEquals(knob, PixelCanvas.pixels[(168 + 37 + 92 - 2) * 765 + 519 + 28 + 20 + 128 - 5] & 0xffffff);
        // Restores the zoom so later tests start from 1000.
        Game.setCameraZoom(1000, true);
    }

    @Test
    void theChatAndTheListScrollWithinTheirBounds() {
        Game.getMessages().clear();
        for (int i = 0; i < 20; i++) {
            Game.addMessage(new ChatMessage(0, MessageType.NORMAL, 0, "line " + i, 0));
        }
        game.drawChatArea();
        assertEquals(20 * 14, Game.chatScrollHeight);
        game.mouseX = 100;
        game.mouseY = 400;
        for (int i = 0; i < 10; i++) {
            ViewScroller.scrollWheelView(game, -1);
        }
        // The chat shows 110 pixels, so the furthest scroll is 280 - 110 = 170, however many more
        // notches are turned.
        assertEquals(20 * 14 - 110, Game.chatScrollPosition, "no further than the oldest line");
        for (int i = 0; i < 10; i++) {
            ViewScroller.scrollWheelView(game, 1);
        }
        assertEquals(0, Game.chatScrollPosition);

        // the list tab: its scrollable child stays within 0..scrollMax - height when drawn
        Game.currentTab = 1;
        game.mouseX = 519 + 28 + 50;
        game.mouseY = 168 + 37 + 60;
        // The wheel goes to the hovered interface, which here is the list tab's.
        Game.hoveredInterfaceId = Game.tabInterfaceIds[1];
        SpriteHolder list = SpriteHolder.cache[3101];
        list.scrollPosition = 0;
        for (int i = 0; i < 30; i++) {
            game.handleWheel(new java.awt.event.MouseWheelEvent(game, 0, 0, 0, game.mouseX, game.mouseY, 0, false, 0, 1, 1));
            game.drawTabArea();
        }
        // A scrollMax of 600 less a height of 220 leaves 380 as the furthest position, which is
        // reached well within 30 notches.
        assertEquals(600 - 220, list.scrollPosition);
    }

    @Test
    void theCursorComesFromTheMediaArchive() {
        game.setCursorIcon(0, true);
        assertEquals(java.awt.Cursor.CUSTOM_CURSOR, game.getCanvas().getCursor().getType());
    }

    @Test
    void keysPickTabsAndSwitchTheLayout() {
        // Key code 113 picks tab 1; 'A' is not handled and leaves the tab as it was.
        assertTrue(InputHandler.handleKey(113));
        assertEquals(1, Game.currentTab);
        assertFalse(InputHandler.handleKey('A'));
        assertEquals(1, Game.currentTab);

        // embedded is static, so it is restored in finally even when an assertion fails.
        Game.embedded = true;
        try {
            game.handleShortcutKey('R');
            assertEquals(1, Game.screenMode);
            assertEquals(1, GameApplet.layoutMode);
            assertEquals(900, GameApplet.frameWidth);
            assertEquals(900, game.screenImage.width);
            game.postFrame();
            // Once a frame is posted while logged out, the screen image goes back to 765 wide even
            // in layout mode 1.
            assertEquals(765, game.screenImage.width, "logged out, the embedded title screen stays the game getOffset centres");
            game.handleShortcutKey('F');
            assertEquals(0, GameApplet.layoutMode);
            assertEquals(765, GameApplet.frameWidth);
        } finally {
            Game.embedded = false;
        }
    }
}
