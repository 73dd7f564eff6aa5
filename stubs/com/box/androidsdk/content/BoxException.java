// Stand-in for the Box SDK (not served): a failed call on the local replacement.
package com.box.androidsdk.content;

public class BoxException extends Exception {
    public BoxException(String message, Throwable cause) {
        super(message, cause);
    }
}
