/*
 * Pairs an album's name with its list of pictures; the getter returns the stored list itself, so
 * edits to it show through to every holder.
 */
package com.renreria.data;

import java.util.ArrayList;

/**
 * A local album: its name and its pictures.
 */
public class AlbumFolder {
    private String name;
    private ArrayList<AlbumFile> albumFiles;

    public AlbumFolder(String name, ArrayList<AlbumFile> albumFiles) {
        this.name = name;
        this.albumFiles = albumFiles;
    }

    public String getName() {
        return name;
    }

    public ArrayList<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }
}
