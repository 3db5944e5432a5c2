/*
 * Receives the two outcomes of a Play licensing check from the LicenseHelper or
 * PlatformLicenseHelper callbacks.
 */
package app.license;

public abstract class LicenseListener {
	protected abstract void onDenied();
	protected abstract void onAllowed();
}
