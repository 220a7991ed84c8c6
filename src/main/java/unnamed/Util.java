/*
 * The host is read from the system properties when each Util is built, so changing client.host
 * later does not affect an existing instance.
 */
package unnamed;

/**
 * The client's side of the update connection: the server's host (setting client.host, default loopback)
 * and the status flag sent to the server whenever it changes.
 */
public final class Util {

    public final String host = System.getProperty("client.host", "127.0.0.1");

    public boolean statusFlag;
}
