package app.util;

/**
 * Licence debugging is off and this is a release build.
 */
public abstract class DebugConfig {

    public static final boolean licenseDebug = false;

    public static final boolean logEnabled = false;

    public static final boolean release = true;
}
