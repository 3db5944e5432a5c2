/* Stand-in for the companion app's launch library (its launch errors), which can't be had: thrown when the companion app is installed but offers nothing to start. */
package launcherrors;

public class LaunchUnavailableException extends Exception {
    public LaunchUnavailableException(String message) {
        super(message);
    }
}
