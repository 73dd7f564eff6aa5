// Stand-in for the Box SDK (not served): folder listing and creation in the session's local folder.
package com.box.androidsdk.content;

import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxFolder;
import com.box.androidsdk.content.models.BoxItem;
import com.box.androidsdk.content.models.BoxIteratorItems;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BoxApiFolder {
    private final BoxSession session;

    public BoxApiFolder(BoxSession session) {
        this.session = session;
    }

    public ItemsRequest getItemsRequest(String folderId) {
        return new ItemsRequest(folderId);
    }

    public CreateRequest getCreateRequest(String parentId, String name) {
        return new CreateRequest(parentId, name);
    }

    public class ItemsRequest {
        private final String folderId;

        ItemsRequest(String folderId) {
            this.folderId = folderId;
        }

        public BoxIteratorItems send() throws BoxException {
            File[] files = session.getFile(folderId).listFiles();
            if (files == null) {
                throw new BoxException("Not a folder: " + folderId, null);
            }
            Arrays.sort(files);
            ArrayList<BoxItem> items = new ArrayList<>();
            for (File file : files) {
                String id = session.getId(file);
                items.add(file.isDirectory() ? new BoxFolder(id, file.getName()) : new BoxFile(id, file.getName()));
            }
            return new BoxIteratorItems(items);
        }
    }

    public class CreateRequest {
        private final String parentId;
        private final String name;

        CreateRequest(String parentId, String name) {
            this.parentId = parentId;
            this.name = name;
        }

        public BoxFolder send() throws BoxException {
            File folder = new File(session.getFile(parentId), name);
            // An existing folder of that name passes here and its ID is returned, whereas the Box
            // service answers a name already in use with a conflict error.
            if (!folder.mkdirs() && !folder.isDirectory()) {
                throw new BoxException("Cannot create folder " + name, null);
            }
            return new BoxFolder(session.getId(folder), name);
        }
    }
}
