// Stand-in for the Box SDK (not served).
package com.box.androidsdk.content.models;

public class BoxFile extends BoxItem {
    public BoxFile(String id, String name) {
        super(id, name);
    }
}
