/*
 * Runs the client against a GameServer stub on a daemon thread, once with the login accepted and
 * once with it refused. The accepting case pumps the game connection until a sound arrives or ten
 * seconds pass, then checks the state the updates have set. It then sends a number key and waits
 * for the stub's printed log to show the button packet.
 */
package client.applet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.GameServer;

/** Login against the game server stand-in on loopback, the world updates and a keyed packet back. */
class GameConnectionTest {

    /**
     * Collects what the stub prints, so the tests can check which packets reached it.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeEach
    void needsADisplay() {
        // Skips rather than fails when there is no display.
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "an applet needs a display (xvfb-run)");
    }

    @Test
    void logsInHandlesTheWorldUpdatesAndSendsAKeyedButton() throws Exception {
        GameServer server = start(true);
        try {
            Game game = new Game();
            game.login();
            assertTrue(game.loggedIn, game.loginMessage);
            long end = System.currentTimeMillis() + 10000;
            // A received sound is taken as the sign that the updates have been handled; the same
            // deadline also bounds the later wait for the packet.
            while (game.receivedSounds.isEmpty() && System.currentTimeMillis() < end) {
                game.processGameConnection();
                Thread.sleep(10);
            }
            assertEquals(10, Game.getCoordinates().getX());
            assertEquals(12, Game.getLocalPlayer().getTile().getY());
            assertEquals(3100, Game.tabInterfaceIds[1]);
            assertEquals("Welcome", Game.getMessages().get(Game.getMessages().size() - 1).text);
            assertEquals(2459, game.selectedInterfaceId);
            assertEquals(3200, Game.openInterfaceId);
            assertEquals(1, game.varps[5]);
            assertEquals(1, game.receivedProjectiles.size());
            assertEquals(0, game.songId);

            // The number key must be handled and must lead the stub to log packet 185 with button
            // 2461.
            assertTrue(game.handleNumberKey('1'));
            game.processGameConnection();
            while (!printed.toString().contains("packet 185 button 2461") && System.currentTimeMillis() < end) {
                Thread.sleep(10);
            }
            assertTrue(printed.toString().contains("packet 185 button 2461"), printed.toString());
            // Closing puts both the open interface and the selected one back to -1.
            game.closeInterfaces();
            assertEquals(-1, Game.openInterfaceId);
            assertEquals(-1, game.selectedInterfaceId);
        } finally {
            server.close();
        }
    }

    @Test
    void aRefusedLoginStaysLoggedOutWithAMessage() throws Exception {
        GameServer server = start(false);
        try {
            Game game = new Game();
            game.login();
            assertFalse(game.loggedIn);
            assertEquals("Login refused", game.loginMessage);
        } finally {
            server.close();
        }
    }

    private GameServer start(boolean accept) throws Exception {
        // Game.login is expected to reach the stub on port 43594; autoflush makes each printed
        // line visible to the polling loop at once.
        GameServer server = new GameServer(43594, accept, new PrintStream(printed, true));
        Thread thread = new Thread(server);
        thread.setDaemon(true);
        thread.start();
        return server;
    }
}
