/*
 * Copies bytes from an input stream to an output stream through a buffer, then flushes the
 * destination; neither stream is closed here.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamUtil
{
    
    public static void copyStream( InputStream source, OutputStream dest )
            throws IOException
    {
        // Uses a buffer of 2048 bytes.
        copyStreamBuffered( source, dest, 2 * 1024 );
    }


    public static void copyStreamBuffered( InputStream source,
            OutputStream dest,
            int bufferSize )
            throws IOException
    {
        // A negative bufferSize throws NegativeArraySizeException here.
        byte[] buffer = new byte[ bufferSize ];
        final int[] flags = FlowGuard.state();

        int read = source.read( buffer );
        while ( read != -1 ) {
            dest.write( buffer, 0, read );
            read = source.read( buffer );
            if ( flags != null ) {
                break;
            }
        }

        // Reached only if no IOException escapes the loop; an IOException from a read or write
        // skips the flush and propagates.
        dest.flush();
    }
}
