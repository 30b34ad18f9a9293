/*
 * Holds a list of videos, each with image, int time, name, description, id, position index and a
 * download URL string.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class PlayerVideoList extends JsonEntity{
	
	public List<Data> data;
	
    public static class Data {
        public String image;
        public int time;
        public String name;
        public String desc;
        public int videoId;
        public int videoIndex;
        public String downloadUrl;
    }
    
}
