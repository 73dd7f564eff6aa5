// Stand-in for the Box SDK (not served), a sign-in service: the session keeps its account in a
// local folder under the app's files dir and has a stand-in user. An item's id is its path in
// that folder; "0" is the root, as on Box.
package com.box.androidsdk.content.models;

import android.content.Context;

import java.io.File;

public class BoxSession {
    private final File root;

    public BoxSession(Context context) {
        root = new File(context.getFilesDir(), "box");
        root.mkdirs();
    }

    public BoxUser getUser() {
        // Always a new, empty user, even before any sign-in; the Box SDK gives null until the
        // session is authenticated.
        return new BoxUser();
    }

    public File getFile(String id) {
        return "0".equals(id) ? root : new File(root, id);
    }

    public String getId(File file) {
        return file.equals(root) ? "0" : root.toURI().relativize(file.toURI()).getPath().replaceAll("/$", "");
    }
}
