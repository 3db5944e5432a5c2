/*
 * Holds an int state, a tag and a millisecond timestamp that stays -1 until touch stores the
 * current wall-clock time.
 */
package app.search;

public class TimedFlag {
    long timestamp = -1;
    public int state;
    public String tag;

    long now () {
        return System.currentTimeMillis();
    }

    public boolean isSet () {
        return (state == 304);
    }

    public void touch () {
        timestamp = now();
    }

    public void setState (boolean on)  {
        state = (on? 303: 304);
    }

}
