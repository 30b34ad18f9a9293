/*
 * One timestamped playback action recorded by LivePlayEvent: type is a T_ constant, point is the
 * playback position, and time is in milliseconds.
 */
package com.mirevio.pad.vo;

public class PlayEvent {
	public static final int T_START = 0;
	public static final int T_RANGE_START = 1;
	public static final int T_RANGE_END = 2;
	public static final int T_PAUSE_START = 3;
	public static final int T_PAUSE_END = 4;
	public static final int T_BUFFER = 5;
	public static final int T_END_BUFFER = 6;
	public static final int T_CLOSE = 8;

	public int type;
	public int point;
	public long time;
	/** 1为开始缓冲，2为普通缓冲，3为拖动缓冲 */
	public int bufferType;
}
