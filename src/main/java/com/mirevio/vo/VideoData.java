/*
 * Plain holder for one video's listing fields: two int ids and five strings, each stored and
 * returned unchanged by its setter and getter, with no validation.
 */
package com.mirevio.vo;

public class VideoData {
	private int clipId;
	/**
	 * Kept as a String rather than a number, so whatever duration format arrives is stored as
	 * given and never parsed here.
	 */
	private String dur;
	private String partName;
	private String pic;
	private String publishTime;
	private int typeId;
	private String vname;

	public int getClipId() {
		return clipId;
	}

	public String getDur() {
		return dur;
	}

	public String getPartName() {
		return partName;
	}

	public String getPic() {
		return pic;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public int getTypeId() {
		return typeId;
	}

	public String getVname() {
		return vname;
	}

	public void setClipId(int clipId) {
		this.clipId = clipId;
	}

	public void setDur(String dur) {
		this.dur = dur;
	}

	public void setPartName(String partName) {
		this.partName = partName;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}
}
