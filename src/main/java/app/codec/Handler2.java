/*
 * Single-method contract that maps a source, a short index and a value to a result.
 */
package app.codec;

import app.media.player.core.ProtocolException;
import app.media.player.core.Source;

public interface Handler2 {

	public Object handle(Source source, short index, Object value) throws CodecException, ProtocolException;
	
}
