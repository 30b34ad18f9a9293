package com.mirevio.pad.net.entity;

/**
 * Answer of a video's download address: info is the address of the file.
 */
public class DownloadData {
    private String info;

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
