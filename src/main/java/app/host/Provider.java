/*
 * Returns a Host, the reverse direction of Host.getProvider.
 */
package app.host;

public interface Provider {
	public Host getHost();
}
