/*
 * Turns parsed route directions into a list of RoadNodes and looks nodes up by position or road
 * name. fromRoute parses the route text and resets every node. buildNodes then pairs each entry of
 * the first node list with the same index of the second list, adds one closing node and caches the
 * result. The lookups read only that cache, so they return 0 until getNodes or buildNodes has run.
 */
package nav.node;

import util.AppUtils;
import app.route.data.Node;
import app.route.data.RouteDirections;

import java.util.ArrayList;
import java.util.Iterator;

public class RoadNodeList {
    ArrayList nodes;
    RouteDirections routeData;

    public RoadNodeList(RouteDirections mapRouteData) {
        this.routeData = mapRouteData;
    }

    /**
     * A null route gives null rather than an empty list.
     */
    public static RoadNodeList fromRoute(String route) {
        if (route == null)
            return null;

        RouteDirections ccbParser = new RouteDirections(route);
        Iterator iterator = ccbParser.getFirstNodes().iterator();
        while (iterator.hasNext()) {
            ((Node) iterator.next()).reset();
        }

        iterator = ccbParser.getSecondNodes().iterator();
        while (iterator.hasNext()) {
            ((Node) iterator.next()).reset();
        }

        return new RoadNodeList(ccbParser);
    }

    /**
     * Returns 16 empty nodes, for i from 0 through 15.
     */
    public static ArrayList createNodes() {
        ArrayList list = new ArrayList();
        for (int i = 0; i <= 15; i++) {
            list.add(new RoadNode());
        }

        return list;
    }

    /**
     * Built from the last first-list node, so that list must not be empty; it carries only end
     * code, name and position, with both indexes -1.
     */
    private RoadNode createLastNode() {
        int lastIndex = routeData.getFirstNodes().size() - 1;

        Node node = (Node) routeData.getFirstNodes().get(lastIndex);
        RoadNode roadNode = new RoadNode();

        roadNode.setEndCode(node.getOtherRoadInfo());
        roadNode.setName(node.getName());
        roadNode.setPos(node.getLat(), node.getLon());
        roadNode.setStartIndex(-1);
        roadNode.setEndIndex(-1);

        return roadNode;
    }

    /**
     * The second list's node acts as start and the first list's node as end. The next node is the
     * previous first-list entry, so for index 0 it is null and the end code stays unset.
     */
    private RoadNode createNode(int currentIndex) {

        Node node = endPoint(currentIndex);
        Node node2 = startPoint(currentIndex);
        Node node3 = startPoint(currentIndex - 1);

        return new RoadNode(node, node2, node3);
    }

    public int nearestIndex(double lat, double lon) {
        int nodeCount;
        int closestIndex;
        int i;
        double closest;

        if (nodes == null) {
            return 0;
        }

        nodeCount = nodes.size();
        closestIndex = 0;
        closest = -1;
        // Ties go to the later index because of <=; a node whose distance throws is skipped, and
        // if all of them throw the result is 0.
        for (i = 0; i < nodeCount; ++i) {
            RoadNode node2 = (RoadNode) nodes.get(i);

            try {
                double distance = AppUtils.calculateDistance(lat, lon, node2.getPosX(), node2.getPosY());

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

    /**
     * Returns the first matching position; no match gives 0, the same as a match at 0.
     */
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

    public Node startPoint(int index) {
        if (index < 0) {
            return null;
        } else if (index >= routeData.getFirstNodes().size()) {
            return null;
        }

        return (Node) routeData.getFirstNodes().get(index);
    }

    public Node endPoint(int index) {
        if (index < 0) {
            return null;
        } else if (index >= routeData.getSecondNodes().size()) {
            return null;
        }

        return (Node) routeData.getSecondNodes().get(index);
    }

    /**
     * The list is built only once per instance; n first-list entries give n+1 nodes.
     */
    public void buildNodes() {
        int nodeCount;
        int i;

        if (nodes != null)
            return;

        nodes = new ArrayList();
        nodeCount = routeData.getFirstNodes().size();
        for (i = 0; i < nodeCount; ++i) {

            RoadNode roadNode = createNode(i);
            nodes.add(roadNode);
        }

        RoadNode roadNode = createLastNode();
        nodes.add(roadNode);
    }
}
