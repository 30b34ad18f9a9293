/*
 * Tagged value contract: getKind reports one of ten short kind codes, isReady reports readiness,
 * and the typed getters read the value as a double, text, flag, int or source.
 */
package app.codec;

import app.media.player.core.ProtocolException;
import app.media.player.core.Source;

public interface Variant {
	public static final short KIND_0 = 0;
	public static final short KIND_1 = 1;
	public static final short KIND_2 = 2;
	public static final short KIND_3 = 3;
	public static final short KIND_4 = 4;
	public static final short KIND_5 = 5;
	public static final short KIND_6 = 6;
	public static final short KIND_7 = 7;
	public static final short KIND_8 = 8;
	public static final short KIND_9 = 9;
	public short getKind();
	public boolean isReady();
	public double getDouble() throws CodecException;
	public String getText() throws CodecException;
	public boolean getFlag() throws CodecException;
	public int getNumber() throws CodecException;
	/**
	 * Only getStream may also throw ProtocolException; every other getter throws CodecException
	 * alone.
	 */
	public Source getStream() throws CodecException, ProtocolException;
	public Source getItem(int i) throws CodecException;
	public Source getSource() throws CodecException;
}
