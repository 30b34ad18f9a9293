/*
 * Holds one filter choice: a field name paired with its selected value.
 */
package com.mirevio.pad.vo;

 public class FilterValue {
	/** 个按字段(比如：影片类型、国家、票价、语言...) */
	public String paramName;
	/** 这个字段的值，比如：影片类型中动画、国家中美国、中国、票价中全部、0-10、10-20、20-... */
	public String paramValue;
}
