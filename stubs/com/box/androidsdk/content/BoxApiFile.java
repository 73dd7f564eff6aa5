// Stand-in for the Box SDK (not served): uploads and deletes in the session's local folder.
package com.box.androidsdk.content;

import com.box.androidsdk.content.listeners.ProgressListener;
import com.box.androidsdk.content.models.BoxFile;
import com.box.androidsdk.content.models.BoxSession;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BoxApiFile {
    private final BoxSession session;

    public BoxApiFile(BoxSession session) {
        this.session = session;
    }

    public UploadRequest getUploadRequest(File file, String folderId) {
        return new UploadRequest(file, folderId);
    }

    public DeleteRequest getDeleteRequest(String id) {
        return new DeleteRequest(id);
    }

    public class UploadRequest {
        private final File file;
        private final String folderId;
        private String fileName;
        private ProgressListener listener;

        UploadRequest(File file, String folderId) {
            this.file = file;
            this.folderId = folderId;
            this.fileName = file.getName();
        }

        public UploadRequest setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }

        public UploadRequest setProgressListener(ProgressListener listener) {
            this.listener = listener;
            return this;
        }

        public BoxFile send() throws BoxException {
            File target = new File(session.getFile(folderId), fileName);
            long total = file.length();
            long sent = 0;
            // An existing file of the same name is overwritten here, whereas the Box service
            // rejects an upload whose name is already in use in that folder.
            try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[65536];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    sent += read;
                    if (listener != null) {
                        listener.onProgressChanged(sent, total);
                    }
                }
            } catch (IOException e) {
                throw new BoxException("Upload failed: " + fileName, e);
            }
            return new BoxFile(session.getId(target), fileName);
        }
    }

    public class DeleteRequest {
        private final String id;

        DeleteRequest(String id) {
            this.id = id;
        }

        public void send() throws BoxException {
            if (!session.getFile(id).delete()) {
                throw new BoxException("Cannot delete " + id, null);
            }
        }
    }
}
