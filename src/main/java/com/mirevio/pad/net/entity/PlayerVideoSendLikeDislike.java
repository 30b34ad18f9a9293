/*
 * Response whose data is a list of entries that hold no fields, so only the list size and the
 * inherited error fields carry information.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class PlayerVideoSendLikeDislike extends JsonEntity{

    public List<Data> data;

    public static class Data {

    }
}
