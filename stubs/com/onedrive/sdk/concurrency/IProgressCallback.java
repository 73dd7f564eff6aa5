// Stand-in for the OneDrive SDK (not served).
package com.onedrive.sdk.concurrency;

import com.onedrive.sdk.core.ClientException;

public interface IProgressCallback<Result> {
    void success(Result result);

    void failure(ClientException ex);

    void progress(long current, long max);
}
