/*
 * Plain holder for one saved playback position, mirroring a VIDEO_POSITION row, passed between
 * BreakPointDao and its callers.
 */
package com.rallerel.common.position;

public class BreakPointInfo {
    private int vid;

    private String uid;

    private String url;

    private int duration;

    private int pos;

    private long vdate;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getVid() {
        return vid;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /** Falls back to the current time when no date has been set. */
    public long getVdate() {
        // Saving or updating an info without a date therefore records the time of the write, and a
        // stored 0 can never be read back through this getter.
        return vdate != 0 ? vdate : System.currentTimeMillis();
    }

    public void setVdate(long vdate) {
        this.vdate = vdate;
    }
}
