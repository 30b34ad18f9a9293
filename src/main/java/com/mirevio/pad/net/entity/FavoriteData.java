/*
 * Holds a list of favorite rows, each with image, name, a ready-made favoriteTime label and
 * videoId.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class FavoriteData extends JsonEntity {

    public List<FavoriteInfo> data;

    public static class FavoriteInfo {
        public String image;
        public String favoriteTime;
        public String name;
        public int videoId;
    }
}
