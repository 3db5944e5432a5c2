/*
 * Plain mutable counters, flags, error count and duration; status starts at -1.
 */
package map.vehicle;

public class SessionStats {
    public int status = -1;
    public int total;
    public int count;
    public int flags;

    public int errors;
    public long duration;
}
