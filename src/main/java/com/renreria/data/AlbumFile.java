/*
 * Holds the file path of one album picture, set once when it is built.
 */
package com.renreria.data;

/**
 * One picture of a local album.
 */
public class AlbumFile {
    private String path;

    public AlbumFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
