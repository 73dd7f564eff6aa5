// Stand-in for the Box SDK (not served): a file or folder of the local replacement.
package com.box.androidsdk.content.models;

public class BoxItem {
    private final String id;
    private final String name;

    public BoxItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
