/*
 * Holds one result whose data field is a Data record: descriptive strings, two int ids and a list
 * of ClipData entries, each pairing a playUrl with a vname. All three classes are plain mutable
 * holders, where setters store the given reference and getters return it, with no checks or
 * copies. Whatever GeneralResult supplies is inherited alongside data.
 */
package com.mirevio.vo;

import java.util.List;

public class TypeIdData extends GeneralResult {

	/**
	 * Null until setData is called, since nothing here creates it, so readers must check for null
	 * before use.
	 */
	private Data data;

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public static class ClipData {
		private String playUrl;
		private String vname;

		public String getPlayUrl() {
			return playUrl;
		}

		public String getVname() {
			return vname;
		}

		public void setPlayUrl(String playUrl) {
			this.playUrl = playUrl;
		}

		public void setVname(String vname) {
			this.vname = vname;
		}
	}

	public static class Data {
		/**
		 * Stored exactly as passed, so later changes to the caller's list show up here too; null
		 * if never set.
		 */
		private List<ClipData> clipDatas;
		/**
		 * Int fields such as this and typeId read 0 when never set, so a stored 0 cannot be told
		 * apart from a missing value.
		 */
		private int fstlvlId;
		private String partName;
		private String pic;
		private String producerName;
		private String starNames;
		private String story;
		private int typeId;
		private String typeTags;
		private String updateTime;

		public List<ClipData> getClipDatas() {
			return clipDatas;
		}

		public int getFstlvlId() {
			return fstlvlId;
		}

		public String getPartName() {
			return partName;
		}

		public String getPic() {
			return pic;
		}

		public String getProducerName() {
			return producerName;
		}

		public String getStarNames() {
			return starNames;
		}

		public String getStory() {
			return story;
		}

		public int getTypeId() {
			return typeId;
		}

		public String getTypeTags() {
			return typeTags;
		}

		public String getUpdateTime() {
			return updateTime;
		}

		public void setClipDatas(List<ClipData> clipDatas) {
			this.clipDatas = clipDatas;
		}

		public void setFstlvlId(int fstlvlId) {
			this.fstlvlId = fstlvlId;
		}

		public void setPartName(String partName) {
			this.partName = partName;
		}

		public void setPic(String pic) {
			this.pic = pic;
		}

		public void setProducerName(String producerName) {
			this.producerName = producerName;
		}

		public void setStarNames(String starNames) {
			this.starNames = starNames;
		}

		public void setStory(String story) {
			this.story = story;
		}

		public void setTypeId(int typeId) {
			this.typeId = typeId;
		}

		public void setTypeTags(String typeTags) {
			this.typeTags = typeTags;
		}

		public void setUpdateTime(String updateTime) {
			this.updateTime = updateTime;
		}

	}

}
