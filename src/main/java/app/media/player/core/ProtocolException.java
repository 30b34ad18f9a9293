package app.media.player.core;

/**
 * Checked: a source or stream broke its protocol; callers of the codec and stream calls must
 * handle it.
 */
public class ProtocolException extends Exception {

	public ProtocolException() {
	}

	public ProtocolException(String message) {
		super(message);
	}
}
