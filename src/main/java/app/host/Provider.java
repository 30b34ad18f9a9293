package app.host;

/**
 * Note the crossing names: getProvider returns a Host, not a Provider.
 */
public interface Provider {
	public Host getProvider();
}
