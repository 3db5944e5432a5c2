/* Stand-in for the companion app's launch library (its launch errors), which can't be had: thrown when the companion app is missing or too old, so the user is sent to its store page. */
package launcherrors;

public class UpdateRequiredException extends Exception {
    public UpdateRequiredException(String message) {
        super(message);
    }
}
