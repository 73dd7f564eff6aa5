// Stand-in for the OneDrive SDK (not served): a request option; the local replacement always
// replaces an item of the same path.
package com.onedrive.sdk.options;

public class QueryOption {
    public QueryOption(String name, String value) {
    }
}
