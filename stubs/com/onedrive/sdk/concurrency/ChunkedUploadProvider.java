// Stand-in for the OneDrive SDK (not served): writes the stream to the item's file in chunks,
// telling the callback the progress after each, then the uploaded Item.
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Item;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class ChunkedUploadProvider<UploadType> {
    private final File target;
    private final String path;
    private final InputStream stream;
    private final int streamSize;

    public ChunkedUploadProvider(File target, String path, InputStream stream, int streamSize) {
        this.target = target;
        this.path = path;
        this.stream = stream;
        this.streamSize = streamSize;
    }

    @SuppressWarnings("unchecked")
    public void upload(List options, IProgressCallback<UploadType> callback, int... configs) {
        target.getParentFile().mkdirs();
        long sent = 0;
        // Opening truncates any earlier file at this path, whatever the options ask.
        try (OutputStream out = new FileOutputStream(target)) {
            // Any positive chunk size is accepted here; the OneDrive SDK requires a multiple of
            // 320 KiB.
            byte[] chunk = new byte[configs.length > 0 ? configs[0] : 655360];
            int read;
            while ((read = stream.read(chunk)) != -1) {
                out.write(chunk, 0, read);
                sent += read;
                callback.progress(sent, streamSize);
            }
        } catch (IOException e) {
            callback.failure(new ClientException("Upload failed: " + path, e));
            return;
        }
        Item item = new Item();
        item.id = path;
        callback.success((UploadType) item);
    }
}
