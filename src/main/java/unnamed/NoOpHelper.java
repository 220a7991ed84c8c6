/*
 * An empty method, and one calling SpriteCache.clear then System.gc.
 */
package unnamed;

public final class NoOpHelper
{
    public static void doNothing ()
    {
    }

    public static void releaseMemory ()
    {
        SpriteCache.clear();
        System.gc();
    }
}
