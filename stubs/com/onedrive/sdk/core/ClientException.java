// Stand-in for the OneDrive SDK (not served): a failed call on the local replacement.
package com.onedrive.sdk.core;

public class ClientException extends RuntimeException {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
