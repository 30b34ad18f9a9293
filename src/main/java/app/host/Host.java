/*
 * Host hands out its Provider, and Provider returns a Host in turn.
 */
package app.host;

public interface Host {
	public Provider getProvider();
}
