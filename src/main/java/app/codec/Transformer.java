/*
 * Single-method contract that maps one string to another string.
 */
package app.codec;

public interface Transformer {
	public String transform(String srs);
}
