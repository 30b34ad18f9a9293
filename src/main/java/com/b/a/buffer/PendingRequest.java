/*
 * Mutable holder for a URL, a VideoInfo payload and a sent flag.
 */
package com.b.a.buffer;

import com.b.a.info.VideoInfo;

public class PendingRequest {

    public String url = null;
    public VideoInfo payload = null;
    public Boolean sent = false;
}
