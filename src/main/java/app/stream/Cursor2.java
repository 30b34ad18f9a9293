/*
 * Two-way cursor over sources: reports source, index, format and end state, steps with readNext or
 * readPrevious, and is released with close.
 */
package app.stream;

import app.media.player.core.ProtocolException;
import app.media.player.core.Source;

public interface Cursor2 {
	public Source getSource();
	public int getIndex();
	public Probe getFormat();
	public boolean isEnd();
	public Source readNext() throws ProtocolException;
	public Source readPrevious() throws ProtocolException;
	public void close();
}
