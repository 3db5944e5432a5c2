package app.adconfig;

/**
 * One ad of the GetNaviKingAD answer: the ad id and the time window (epoch milliseconds) in which
 * it shows.
 */
public class AdWindow {

    private final int id;
    private final long startTime;
    private final long endTime;

    public AdWindow(int id, long startTime, long endTime) {
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
