package com.mirevio.pad.net.entity;

/**
 * Plain holder of three strings, info, status and isothercdn, without the inherited error fields.
 */
public class PlayerVideoUrl {
    public String info;
    public String status;
    public String isothercdn;
}
