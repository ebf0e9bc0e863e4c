package com.meizu.gamesdk.http.filetransfer;

/**
 * Thrown by Downloader.execDownload after cancel() was called.
 */
public class CancelException extends Exception {

    public CancelException(String message) {
        super(message);
    }
}
