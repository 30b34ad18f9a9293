/*
 * Unchecked exception that carries a short numeric code along with its message.
 */
package app.codec;

public class CodecException extends RuntimeException {
	public static final short ERROR_NOT_READY = 51;
	public static final short ERROR_BUSY = 52;
	/**
	 * Public and not final, so callers can read or overwrite it after construction.
	 */
	public short code;
	public CodecException(short code, String message) {
		super(message);
		this.code = code;
	}	

}
