/*
 * Describes one entry of a route node list: position, names, section codes, indexes and counts
 * taken from up to three route nodes. The three-node constructor fills every field through the
 * apply helpers, and each helper tolerates a null node. The no-argument constructor gives a node
 * whose start and end indexes are -1, which callers fill with the setters. matchesName lets the
 * lists find a node by road name.
 */
package nav.node;

import app.route.data.Node;
import app.route.data.RoadSection;

public class RoadNode {

    String name;
    String roadName;
    String altName;
    RoadSection startCode;
    RoadSection endCode;
    int signalCount;
    int laneCount;
    int startIndex;
    int endIndex;
    float posY;
    float posX;
    int distance;
    int accIndex;

    public RoadNode() {
        this.startIndex = -1;
        this.endIndex = -1;
    }

    /**
     * startPoint supplies name, start index, lane count, distance, coordinates and start code.
     * endPoint supplies end index, signal count, accIndex and fallback coordinates. nextPoint only
     * supplies the end code. altName and roadName come from the start and end section ids.
     */
    public RoadNode(Node startPoint, Node endPoint, Node nextPoint) {
        applyName(startPoint);
        applyStartIndex(startPoint);
        applyEndIndex(endPoint);
        applyLaneCount(startPoint);
        applySpeed(endPoint);
        applyCoordinates(startPoint, endPoint);
        applyStartCode(startPoint);
        applyEndCode(nextPoint);
        applyDistance(startPoint);
        applyAccIndex(endPoint);
        applyNames(startPoint, endPoint);
    }

    private void applyStartCode(Node node) {
        if (node == null)
            return;
        setStartCode(node.getOtherRoadInfo());
    }

    /**
     * Distance stays 0 when the node is null; otherwise it takes the node's id.
     */
    private void applyDistance(Node node) {
        if (node == null)
            return;
        setDistance(node.getId());
    }

    public void applyStartIndex(Node node) {
        // A null node gives -1, the same marker the no-argument constructor uses.
        setStartIndex(node != null ? node.getSpeed() : -1);
    }

    public void applySpeed(Node node) {
        setSpeed(node != null ? node.getCameraCount() : 0);
    }

    private void applyEndCode(Node node) {
        if (node == null)
            return;
        setEndCode(node.getOtherRoadInfo());
    }

    public void applyAccIndex(Node node) {
        if (node == null)
            return;
        setAccIndex(node.getId());
    }

    public void applyEndIndex(Node node) {
        setEndIndex(node != null ? node.getSpeed() : -1);
    }

    private void applyNames(Node node, Node node2) {
        setNames(node != null ? node.getSectionId() : null, node2 != null ? node2.getSectionId() : null);
    }

    /**
     * Falls back to the second node when the first is null; if both are null, the second
     * dereference throws NullPointerException.
     */
    private void applyCoordinates(Node node, Node node2) {
        // x takes latitude and y longitude, so posX holds latitude.
        float x;
        float y;
        if (node != null) {
            x = node.getLat();
            y = node.getLon();
        } else {
            x = node2.getLat();
            y = node2.getLon();
        }
        setPos(x, y);
    }

    public void applyName(Node node) {
        setName(node != null ? node.getName() : "");
    }

    public void applyLaneCount(Node node) {
        setLaneCount(node != null ? node.getCameraCount() : 0);
    }

    public double getPosX() {
        return posX;
    }

    public double getPosY() {
        return posY;
    }

    public String getName() {
        return name;
    }

    public RoadSection getStartCode() {
        return startCode;
    }

    public int getDistance() {
        return distance;
    }

    public RoadSection getEndCode() {
        return endCode;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getAccIndex() {
        return accIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public boolean hasLanes() {
        return laneCount > 0;
    }

    /**
     * Tests the count set by setSpeed, which the three-node constructor fills from the end node's
     * camera count.
     */
    public boolean hasSpeed() {
        return signalCount > 0;
    }

    /**
     * Compares against altName and roadName only, not name; null or empty input never matches.
     */
    public boolean matchesName(String name) {
        if (name == null || name.isEmpty()) {
            return false;
        }

        if (altName != null && altName.equals(name)) {
            return true;
        }

        if (roadName != null && roadName.equals(name)) {
            return true;
        }

        return false;
    }

    public void setPos(float x, float y) {
        this.posX = x;
        this.posY = y;
    }

    public void setLaneCount(int count) {
        this.laneCount = count;
    }

    public void setStartCode(RoadSection startCode) {
        this.startCode = startCode;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setSpeed(int speed) {
        this.signalCount = speed;
    }

    public void setEndCode(RoadSection endCode) {
        this.endCode = endCode;
    }

    public void setAccIndex(int index) {
        this.accIndex = index;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public void setNames(String altName, String roadName) {
        this.altName = altName;
        this.roadName = roadName;
    }

    public void setName(String name) {
        this.name = name;
    }
}
