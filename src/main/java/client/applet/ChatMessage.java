/*
 * Holds one chat line as five final values set once by the constructor; Game keeps these in its
 * message list and draws their text.
 */
package client.applet;

/**
 * One chat line: its kind, its text and the numbers that come with it.
 */
public class ChatMessage {

    public final int rights;

    public final MessageType type;

    public final int id;

    public final String text;

    public final int flags;

    public ChatMessage(int rights, MessageType type, int id, String text, int flags) {
        this.rights = rights;
        this.type = type;
        this.id = id;
        this.text = text;
        this.flags = flags;
    }
}
