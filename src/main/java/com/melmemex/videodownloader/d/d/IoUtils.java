/*
 * Closes a stream while holding the IoUtils class lock, so closes made through this method never
 * overlap. A null argument is ignored, and an IOException from close reaches the caller.
 */
package com.melmemex.videodownloader.d.d;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils
{
    public static final void closeStream(Closeable stream) throws IOException
    {
        if (stream != null)
        {
            synchronized (IoUtils.class)
            {
                stream.close();
            }
        }
    }
}
