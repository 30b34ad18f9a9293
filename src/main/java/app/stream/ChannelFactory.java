/*
 * Opens either a Cursor2 reader or a Writer over a source, given an int kind, a Probe and a
 * boolean.
 */
package app.stream;

import app.media.player.core.ProtocolException;
import app.media.player.core.Source;

public interface ChannelFactory
{
	public Cursor2 openReader(Source ch, int kind, Probe typs, boolean b) throws ProtocolException;
	public Writer openWriter(Source ch, int kind, Probe typs, boolean b) throws ProtocolException;
}
