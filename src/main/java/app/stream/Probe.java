/*
 * Classifies a source into a short type code through typeOf, and defines single-bit int flags.
 */
package app.stream;

import app.media.player.core.Source;

public interface Probe {
	/**
	 * Type codes are plain values, not bits: TYPE_DATA (3) equals TYPE_AUDIO | TYPE_VIDEO, so
	 * compare them with ==.
	 */
	public static final short TYPE_AUDIO = 0x1;
	public static final short TYPE_VIDEO = 0x2;
	public static final short TYPE_DATA = 0x3;
	
	public static final int NO_VALUE = -1;
	/**
	 * Each FLAG_n equals n and holds one distinct bit, so flags combine with | and test with &.
	 */
	public static final int FLAG_1 = ((1<<0));
	public static final int FLAG_2 = ((1<<1));
	public static final int FLAG_4 = ((1<<2));	
	public static final int FLAG_8 = ((1<<3));	
	public static final int FLAG_16 = ((1<<4));	
	public static final int FLAG_32 = ((1<<5));
	public static final int FLAG_64 = ((1<<6));
	public static final int FLAG_128 = ((1<<7));
	public static final int FLAG_256 = ((1<<8));
	public static final int FLAG_512 = ((1<<9));
	public static final int FLAG_1024 = ((1<<10));
	public static final int FLAG_2048 = ((1<<11));
	
	public short typeOf(Source ch);
}
