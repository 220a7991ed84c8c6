/*
 * Holds one flag telling whether this text box currently receives keystrokes.
 */
package client.applet;

/**
 * A text box of the client; active while it takes the typed keys.
 */
public class InputBox {

    public boolean active;
}
