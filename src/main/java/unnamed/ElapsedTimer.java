/*
 * Wall-clock stopwatch: the start time is taken at construction and on reset, and the elapsed
 * checks measure current time against it.
 */
package unnamed;

public class ElapsedTimer
{

    private long startMillis = System.currentTimeMillis();
    

    public ElapsedTimer reset()
    {
        startMillis = System.currentTimeMillis();
        // Returns this so a reset can be chained with a check.
        return this;
    }


    public long elapsedMillis()
    {
        return System.currentTimeMillis() - startMillis;
    }
    

    public boolean hasElapsed( long millis )
    {
        return elapsedMillis() >= millis;
    }


    public ElapsedTimer()
    {
        reset();
    }
}
