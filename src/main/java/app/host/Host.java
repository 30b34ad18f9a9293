package app.host;

/**
 * getHost returns a Provider, mirroring Provider.getProvider, which returns a Host.
 */
public interface Host {
	public Provider getHost();
}
