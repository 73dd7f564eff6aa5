// Stand-in for the OneDrive SDK (not served).
package com.onedrive.sdk.extensions;

public class ChunkedUploadSessionDescriptor {
}
