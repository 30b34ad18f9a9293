/*
 * Response whose data is a plain list that reuses SearchResult.OtherVideo entries.
 */
package com.mirevio.pad.net.entity;

import java.util.List;

public class SearchResultTopData extends JsonEntity{

    public List<SearchResult.OtherVideo> data;
}
