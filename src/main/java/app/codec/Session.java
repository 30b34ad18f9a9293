/*
 * open yields a Handler2 for an id, invoke runs a named action on a source with a format code, and
 * resolve maps a source to a Transformer.
 */
package app.codec;

import app.media.player.core.ProtocolException;
import app.media.player.core.Source;

public interface Session {
	public Handler2 open(String id, Transformer filter) throws CodecException, ProtocolException;

	public Object invoke(String action, Source in, Transformer filter, short fmt, Object arg) throws CodecException, ProtocolException;
	
	public Transformer resolve(Source i);
}
