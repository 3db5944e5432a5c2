/*
 * Builds a single SessionConfigImpl when the class loads, from five P_2.g() results and false.
 * getDefaultConfig returns that same instance every time.
 */
package session;

import V4.P_2;

public abstract class DefaultConfigHolder {

	private static final SessionConfig defaultConfig = new SessionConfigImpl(
			P_2.g(),
			P_2.g(),
			P_2.g(),
			P_2.g(),
			P_2.g(),
			false
	);

	public static final SessionConfig getDefaultConfig() {
		return defaultConfig;
	}
}
