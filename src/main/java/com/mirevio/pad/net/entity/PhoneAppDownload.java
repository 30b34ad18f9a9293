/*
 * Response carrying a single download url string inside data, alongside the inherited error
 * fields.
 */
package com.mirevio.pad.net.entity;

public class PhoneAppDownload extends JsonEntity {

    public Data data;

    public static class Data {
        public String url;
    }
}
