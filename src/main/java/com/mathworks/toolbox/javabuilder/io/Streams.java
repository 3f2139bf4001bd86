package com.mathworks.toolbox.javabuilder.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams
{
    /**
     * This is an upper bound only. The buffer is never larger than available() at entry (but at
     * least one byte), so small inputs allocate little.
     */
    public static final int DEFAULT_BUFFER_SIZE = 64 * 1024; // 64k

    /**
     * Copies all available bytes between the given streams. Does not check for
     * or block on end of stream; returns when there is nothing more to read.
     * 
     * @param in the stream to copy input from
     * @param out the stream to copy to output to
     * @param bufferSize the size of the copy buffer (in bytes)
     * 
     * @throws IOException if an IO error occurs during the copy
     */
    public static void copyAllAvailable(InputStream in, OutputStream out,
            int bufferSize) throws IOException
    {
        // use whatever is smaller, the requested buffer size or what is available, but at
        // least one byte, so data that arrives after this point is still read
        byte[] buff = new byte[Math.max(1, Math.min(bufferSize, in.available()))];

        // copy out what is available
        while (in.available() > 0)
        {
            // Reads that return 0 or -1 write nothing. The loop stops only when available()
            // reports 0, so bytes arriving after that are left unread.
            int bytesRead = in.read(buff);
            if (bytesRead > 0)
            {
                out.write(buff, 0, bytesRead);
            }
        }
    }

    /**
     * Copies all available bytes between the given streams. Does not check for
     * or block on end of stream; returns when there is nothing more to read.
     * 
     * @param in the stream to copy input from
     * @param out the stream to copy to output to
     * 
     * @throws IOException if an IO error occurs during the copy
     */
    public static void copyAllAvailable(InputStream in, OutputStream out)
            throws IOException
    {
        copyAllAvailable(in, out, DEFAULT_BUFFER_SIZE);
    }
}
