package stubserver;

/**
 * Test code only: sets an account of the in-process stand-in server VIP, as nothing in the server itself does.
 * Like {@link StubServer}, a sandbox's copy hands over to the one the system class loader holds.
 */
public final class PaidUsers {

	private PaidUsers() {
	}

	public static void setVip(String username, boolean vip) throws ReflectiveOperationException {
		Class<?> home = Class.forName(PaidUsers.class.getName(), false, ClassLoader.getSystemClassLoader());
		if (home != PaidUsers.class) {
			home.getMethod("setVip", String.class, boolean.class).invoke(null, username, vip);
			return;
		}
		StubServer.ensureStarted();
		Users.BY_NAME.get(username).vip = vip;
	}
}
