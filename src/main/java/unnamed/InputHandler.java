/*
 * Maps the function keys to side tabs and holds the ESC setting.
 */
package unnamed;

import client.applet.Game;

/**
 * Key handling of the client: the function keys pick the side tab.
 */
public final class InputHandler {

    /** If ESC closes interfaces; the setting client.escCloses, on by default. */
    public static boolean enabled = !"false".equals(System.getProperty("client.escCloses"));

    /** F1..F12 pick the tab of that number; true when the key was used. */
    public static boolean handleKey(int keyCode) {
        // Key code 112 is F1, so F3 (114) gives tab 2.
        int tab = keyCode - 112;
        // Also bounded by the number of tab interfaces.
        if (tab >= 0 && tab < 12 && tab < Game.tabInterfaceIds.length) {
            Game.currentTab = tab;
            // Marks the tab area to be drawn again.
            Game.tabRedraw = true;
            return true;
        }
        return false;
    }
}
