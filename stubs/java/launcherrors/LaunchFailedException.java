/* Stand-in for the companion app's launch library (its launch errors), which can't be had: thrown when the companion app's activity could not be started. */
package launcherrors;

public class LaunchFailedException extends Exception {
    public LaunchFailedException(String message) {
        super(message);
    }
}
