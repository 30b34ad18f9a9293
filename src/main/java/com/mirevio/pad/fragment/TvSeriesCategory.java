/*
 * Specializes VideoListFragment2 with type "tv" and sub-type "电视剧" for TV series.
 */
package com.mirevio.pad.fragment;

public class TvSeriesCategory extends VideoListFragment2 {

    @Override
    public String getType() {
        return "tv";
    }

    @Override
    public String getSubType() {
        return "电视剧";
    }

}
