// Stand-in for the Box SDK (not served): the items of a folder.
package com.box.androidsdk.content.models;

import java.util.ArrayList;
import java.util.Iterator;

public class BoxIteratorItems implements Iterable<BoxItem> {
    private final ArrayList<BoxItem> items;

    public BoxIteratorItems(ArrayList<BoxItem> items) {
        this.items = items;
    }

    @Override
    public Iterator<BoxItem> iterator() {
        return items.iterator();
    }
}
