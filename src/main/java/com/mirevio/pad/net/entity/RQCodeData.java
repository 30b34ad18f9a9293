package com.mirevio.pad.net.entity;

public class RQCodeData extends JsonEntity{
    public RQCodeInfo data;
    
    /**
     * Non-static inner class, so each instance is tied to an enclosing RQCodeData.
     */
    public class RQCodeInfo{
        public String image;
        public String token;
    }
}
