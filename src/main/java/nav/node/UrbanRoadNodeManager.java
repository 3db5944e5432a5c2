/*
 * Builds the same kind of RoadNode list as RoadNodeList but walks the first node list from its
 * end, and offers the same position and name lookups over the cached list. buildNodes pairs each
 * second-list entry with first-list entries counted backward, then appends a node made from the
 * first entry of the first list.
 */
package nav.node;

import util.AppUtils;
import app.route.data.Node;
import app.route.data.RouteDirections;

import java.util.ArrayList;
import java.util.Iterator;

public class UrbanRoadNodeManager {

    ArrayList nodes;
    RouteDirections routeData;

    String TAG = "KmptUrbanRoadNodeManager";

    public UrbanRoadNodeManager(RouteDirections mapRouteData) {
        this.routeData = mapRouteData;
    }

    /**
     * Holds only end code, name and position from the first entry of the first list, with both
     * indexes -1; the first list must not be empty.
     */
    private RoadNode createFirstNode() {
        Node node = (Node) routeData.getFirstNodes().get(0);
        RoadNode roadNode = new RoadNode();

        roadNode.setEndCode(node.getOtherRoadInfo());
        roadNode.setName(node.getName());
        roadNode.setPos(node.getLat(), node.getLon());
        roadNode.setStartIndex(-1);
        roadNode.setEndIndex(-1);

        return roadNode;
    }

    /**
     * With four first-list nodes, index 0 uses first-list entries 3 and 2, and index 3 uses entry
     * 0 with no next node. The end node always exists, so the coordinates never need the fallback.
     */
    private RoadNode createNode(int currentIndex) {

        Node node = startPoint(currentIndex);
        Node node2 = endPoint(currentIndex + 1);
        Node node3 = endPoint(currentIndex + 2);

        return new RoadNode(node, node2, node3);
    }

    public int nearestIndex(double lat, double lon) {

        int nodeSize;
        int closestIndex;
        int i;
        double closest;

        if (nodes == null)
            return 0;

        nodeSize = nodes.size();
        closestIndex = 0;
        closest = -1;
        for (i = 0; i < nodeSize; ++i) {
            RoadNode node2 = (RoadNode) nodes.get(i);

            try {
                double distance = AppUtils.calculateDistance(lat, lon, node2.getPosX(), node2.getPosY());

                // Later nodes win ties; nodes whose distance throws are skipped.
                if (closest == -1 || distance <= closest) {

                    closest = distance;
                    closestIndex = i;
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            }
        }

        return closestIndex;
    }

    public int indexByName(String roadName) {
        if (nodes == null)
            return 0;

        Iterator iterator = nodes.iterator();
        int index = 0;
        while (iterator.hasNext()) {
            if (!((RoadNode) iterator.next()).matchesName(roadName)) {
                ++index;
                continue;
            }

            return index;
        }

        return 0;
    }

    public ArrayList getNodes() {
        buildNodes();
        return nodes;
    }

    /**
     * Reads the second node list; out-of-range indexes give null.
     */
    public Node startPoint(int index) {
        int replacedIndex = index;
        if (replacedIndex < 0) {
            return null;
        } else if (replacedIndex >= routeData.getSecondNodes().size()) {
            return null;
        }

        return (Node) routeData.getSecondNodes().get(replacedIndex);
    }

    // Counts the index back from the end of the first node list.
    public Node endPoint(int index) {
        // An index of 0 gives size, which is out of range, so endPoint(0) is null; index 1 gives
        // the last entry.
        int i = routeData.getFirstNodes().size() - index;
        if (i < 0) {
            return null;
        } else if (i >= routeData.getFirstNodes().size()) {
            return null;
        }

        return (Node) routeData.getFirstNodes().get(i);
    }

    /**
     * Built once and cached; n first-list entries give n+1 nodes.
     */
    public void buildNodes() {
        if (nodes != null)
            return;

        nodes = new ArrayList();
        int nodeSize = routeData.getFirstNodes().size();
        for (int i = 0; i < nodeSize; ++i) {

            RoadNode roadNode = createNode(i);
            nodes.add(roadNode);
        }

        RoadNode roadNode = createFirstNode();
        nodes.add(roadNode);
    }
}
