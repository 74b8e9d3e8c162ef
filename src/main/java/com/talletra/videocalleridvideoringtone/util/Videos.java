package com.talletra.videocalleridvideoringtone.util;

/**
 * One video of the list: its title, its location (a local path or a server url) and its size.
 */
public class Videos {
    private String title;
    private String path;
    private String size;

    public Videos(String title, String path, String size) {
        this.title = title;
        this.path = path;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }
}
