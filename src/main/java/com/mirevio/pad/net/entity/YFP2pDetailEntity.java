/*
 * Holds p2p details nested two levels down, under data and then p2pDetails, with int status and
 * proxystatus and two detail strings.
 */
package com.mirevio.pad.net.entity;

public class YFP2pDetailEntity extends JsonEntity {

    /**
     * Status values: 0 for closed and 1 for open.
     */
    public static final int STATUS_CLOSE = 0;
    public static final int STATUS_OPEN = 1;

    public Data data;

    public static class Data {
        public P2PDetails p2pDetails;
    }

    public static class P2PDetails {
        public int status;
        public int proxystatus;
        public String proxydetails;
        public String ditail;
    }
}
