/*
 * Delegates to DefaultConfigHolder, so every caller gets the same shared config.
 */
package session;

public abstract class DefaultSessionConfigs {
	public static final SessionConfig getDefaultConfig() {
		return DefaultConfigHolder.getDefaultConfig();
	}
}
