/*
 * Response holder pairing an image URL with an int duration under data, plus the inherited error
 * fields.
 */
package com.mirevio.pad.net.entity;

public class AdImageEntity extends JsonEntity{
    public Data data;

    public static class Data{
        public String imageUrl;
        public int duration;
    }
}
