// Stand-in for Firebase Performance Monitoring (a Google service not served here): measures
// nothing and hands the connection back.
package com.google.firebase.perf.network;

import java.net.URLConnection;

public class FirebasePerfUrlConnection {
    public static URLConnection instrument(URLConnection connection) {
        return connection;
    }
}
