package stubserver;

/**
 * Test code only: changes what the in-process stand-in server answers where nothing in the server
 * itself does (an account made VIP, the P2P proxy switch). Like {@link StubServer}, a sandbox's copy
 * hands over to the one the system class loader holds.
 */
public final class ServerSettings {

	private ServerSettings() {
	}

	public static void setVip(String username, boolean vip) throws ReflectiveOperationException {
		Class<?> home = home();
		if (home != ServerSettings.class) {
			home.getMethod("setVip", String.class, boolean.class).invoke(null, username, vip);
			return;
		}
		StubServer.ensureStarted();
		Users.BY_NAME.get(username).vip = vip;
	}

	/** The "proxystatus" that /pad/p2pSwitch answers. */
	public static void setProxyStatus(int status) throws ReflectiveOperationException {
		Class<?> home = home();
		if (home != ServerSettings.class) {
			home.getMethod("setProxyStatus", int.class).invoke(null, status);
			return;
		}
		StubServer.ensureStarted();
		Catalog.config.getJSONObject("p2p").put("proxystatus", status);
	}

	private static Class<?> home() throws ClassNotFoundException {
		return Class.forName(ServerSettings.class.getName(), false, ClassLoader.getSystemClassLoader());
	}
}
