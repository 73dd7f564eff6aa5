// Stand-in for the OneDrive SDK (not served), a sign-in service: a signed-in client whose drive is
// a local folder under the app's files dir. getDrive().getRoot().getItemWithPath(path)
// .getCreateSession(..).buildRequest().post() gives the upload session of that path.
package com.onedrive.sdk.extensions;

import android.content.Context;

import com.onedrive.sdk.concurrency.ChunkedUploadProvider;

import java.io.File;
import java.io.InputStream;

public class OneDriveClient {
    private final File root;

    public OneDriveClient(Context context) {
        root = new File(context.getFilesDir(), "onedrive");
    }

    public Request getDrive() {
        return new Request("");
    }

    public class Request {
        private final String path;

        Request(String path) {
            this.path = path;
        }

        public Request getRoot() {
            return this;
        }

        public Request getItemWithPath(String itemPath) {
            // Replaces the path instead of resolving it below this item, so only calls made from
            // the root name the right place.
            return new Request(itemPath);
        }

        public Request getCreateSession(ChunkedUploadSessionDescriptor descriptor) {
            return this;
        }

        public Request buildRequest() {
            return this;
        }

        public Request post() {
            return this;
        }

        public <UploadType> ChunkedUploadProvider<UploadType> createUploadProvider(OneDriveClient client, InputStream stream,
                                                                               int streamSize, Class<UploadType> uploadTypeClass) {
            return new ChunkedUploadProvider<>(new File(root, path), path, stream, streamSize);
        }
    }
}
