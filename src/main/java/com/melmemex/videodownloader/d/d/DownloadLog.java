/*
 * Sends download messages to logDebug under the fixed tag MultiThreadDownload, where the empty
 * body discards them.
 */
package com.melmemex.videodownloader.d.d;

public class DownloadLog
{
    public static void logDownload(String message)
    {
        logDebug("MultiThreadDownload", message);
    }

    // Logging is disabled.
    public static void logInfo(String tag, String message)
    {
    }

    // Logging is disabled.
    public static void logDebug(String tag, String message)
    {
    }
}
