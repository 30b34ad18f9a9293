package com.mirevio.pad.net.entity;

public class QrCodeData extends JsonEntity{
    public QrCodeInfo data;
    
    /**
     * Non-static inner class, so each instance is tied to an enclosing QrCodeData.
     */
    public class QrCodeInfo{
        public String image;
        public String token;
    }
}
