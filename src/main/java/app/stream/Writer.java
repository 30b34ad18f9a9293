/*
 * Movable position over sources: set or read the current item, step or skip either way, peek
 * without moving, and reach the first or last.
 */
package app.stream;

import app.media.player.core.ProtocolException;
import app.media.player.core.Source;

public interface Writer {
	public Source getCurrent();
	public void setCurrent(Source ch) throws ProtocolException;
	public int getIndex();
	public Probe getFormat();
	public boolean isEnd();
	public Source readNext();
	public Source readPrevious();
	public Source peekNext();
	public Source peekPrevious();
	public Source getFirst();
	public Source getLast();
	public Source skipForward();
	public Source skipBackward();

}
