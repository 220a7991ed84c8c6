/*
 * Timer that reports whether a set number of seconds has passed since the delay was last set.
 */
package unnamed;

public class DelayTimer extends ElapsedTimer
{

    private int delaySeconds;


    public void setDelaySeconds( int delaySeconds )
    {
        this.delaySeconds = delaySeconds;
        reset();
    }
    

    public boolean isDelayElapsed()
    {
        return hasElapsed( delaySeconds * 1000 );
    }
}
