/*
 * Response whose whole payload is one string in data.
 */
package com.mirevio.pad.net.entity;

public class StringEntity extends JsonEntity{
    public String data;
}
