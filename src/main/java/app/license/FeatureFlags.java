/*
 * Supplies one feature switch whose isEnabled method always returns true.
 */
package app.license;

/**
 * 功能旗標。
 */
public abstract class FeatureFlags {
    public static boolean isEnabled() {
        return true;
    }
}
