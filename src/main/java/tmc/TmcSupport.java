package tmc;

import app.util.SettingsStore;

import java.util.ArrayList;

import nav.guide.RawGuideInfo;
import traffic.RoutePoint;

/**
 * The road events (TMC) on the route that CameraInfoThread's road check alerts: the first check
 * takes every event the guide items carry, later ones only the events that name the message
 * (incremental), each batch alerted once.
 */
public abstract class TmcSupport {

    public static final Tracker tmcTracker = new Tracker();

    /** Off while the traffic (TMC) view is turned off in the settings. */
    public static boolean isDisabled() {
        return !SettingsStore.isShowTmcView();
    }

    /** Incremental once the route's events have been taken. */
    public static boolean isIncremental() {
        return tmcTracker.hasAll();
    }

    public static class Tracker {

        private final ArrayList<RoutePoint> allList = new ArrayList<>();
        private final ArrayList<ArrayList<RoutePoint>> lists = new ArrayList<>();

        /** Every event on the guide items, in route order. */
        public void setAll(ArrayList<RawGuideInfo> guideItems) {
            allList.clear();
            for (RawGuideInfo item : guideItems) {
                if (item.getEventInfo() != null) {
                    allList.add(item.getEventInfo());
                }
            }
        }

        public boolean hasAll() {
            return !allList.isEmpty();
        }

        public ArrayList<RoutePoint> getAllList() {
            return allList;
        }

        /** Queues the events on the guide items whose title or text holds msg, when there are any. */
        public void addItem(ArrayList<RawGuideInfo> guideItems, String msg) {
            ArrayList<RoutePoint> list = new ArrayList<>();
            for (RawGuideInfo item : guideItems) {
                RoutePoint event = item.getEventInfo();
                if (event != null && (event.getTitle().contains(msg) || event.getText().contains(msg))) {
                    list.add(event);
                }
            }
            if (!list.isEmpty()) {
                lists.add(list);
            }
        }

        public boolean hasItems() {
            return !lists.isEmpty();
        }

        /** Takes the oldest queued batch off the queue. */
        public ArrayList<RoutePoint> getFirstList() {
            return lists.remove(0);
        }
    }
}
