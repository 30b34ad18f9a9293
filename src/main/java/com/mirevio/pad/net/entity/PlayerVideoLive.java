package com.mirevio.pad.net.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds live channels by name and source. data starts as an empty list, so it stays non-null
 * unless it is reassigned.
 */
public class PlayerVideoLive extends JsonEntity{
    public List<Data> data = new ArrayList<Data>();
    public static class Data{
        public String channelName;
        public String channelSource;
    }
}
