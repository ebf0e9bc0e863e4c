package com.meizu.gamesdk.http.filetransfer;

/**
 * Thrown by Downloader.execDownload when the file cannot be fetched or written.
 */
public class LoadException extends Exception {

    public LoadException(String message) {
        super(message);
    }

    public LoadException(Throwable cause) {
        super(cause);
    }
}
