/*
 * Lists the kinds a chat line can have; only the plain kind exists.
 */
package client.applet;

/**
 * The kind of a chat line.
 */
public enum MessageType {
    NORMAL
}
