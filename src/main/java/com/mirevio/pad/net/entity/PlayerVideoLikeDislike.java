package com.mirevio.pad.net.entity;

/**
 * Holds a video's up and down counts as ints and its play count as a string.
 */
public class PlayerVideoLikeDislike extends JsonEntity{
    public Data data;

    public static class Data {
        public int down;
        public int up;
        public String playCount;

    }
}
