// Stand-in for the OneDrive SDK (not served): an uploaded item; its id is its path in the drive.
package com.onedrive.sdk.extensions;

public class Item {
    public String id;
}
