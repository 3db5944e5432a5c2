package app.dragdrop;

import app.function.l_2;

import app.coordinates.FavoriteItem;
import app.coordinates.RouteState;

import app.sort.PermissionChecker;
import app.sort.PermissionRequests;
import app.sort.StateExtractor;
import app.sort.TreeTraversal;

/**
 * Static helpers for hit testing, tree traversal and node registration.
 */
public final class TraversalUtils {
    // Whether the pointer position lies inside the node's bounds in root coordinates.
    private static final boolean containsPoint(DragAndDropNode parent, long pointerPosition) {
        boolean contains = false;
        // A detached node or layout has no root position, so it never contains the point.
        if(!parent.getNode().isAttached()) {
            return false;
        } else {
            FavoriteItem coordinates = StateExtractor.requireLayoutCoordinates(parent).getCoordinates();
            if(!coordinates.isAttached()) {
                return false;
            } else {
                long position = RouteState.positionInRoot(coordinates);
                // Positions hold two float bit patterns in a long: x in the high 32 bits, y in the
                // low 32.
                float left = Float.intBitsToFloat((int)(position >> 32));
                float top = Float.intBitsToFloat((int)(position & 4294967295L));
                // Size holds integer width in the high half and height in the low half, not float
                // bits.
                float right = left + (float)((int)(parent.getSize() >> 32));
                float bottom = top + (float)((int)(parent.getSize() & 4294967295L));
                float pointerX = Float.intBitsToFloat((int)(pointerPosition >> 32));
                // Edges are inclusive, so a point on the border counts as a hit.
                if(left <= pointerX && pointerX <= right) {
                    float pointerY = Float.intBitsToFloat((int)(pointerPosition & 4294967295L));
                    if(top <= pointerY && pointerY <= bottom) {
                        contains = true;
                    }

                    return contains;
                } else {
                    return false;
                }
            }
        }
    }

    public static final boolean hitTest(DragAndDropNode parent, long pointerPosition) {
        return containsPoint(parent, pointerPosition);
    }

    private static final void traverseWhile(PermissionRequests node, l_2 action) {
        // Descendants are visited only when the action returns ContinueTraversal for this node.
        if(action.invoke(node) == PermissionChecker.ContinueTraversal) {
            TreeTraversal.traverseDescendants(node, action);
        }

    }

    public static final void traverse(PermissionRequests node, l_2 action) {
        traverseWhile(node, action);
    }

    /**
     * The node is added to the registry before it is attached.
     */
    private static final void addAndAttach(SceneNode registry, Node node) {
        registry.addNode(node);
        registry.attachNode(node);
    }

    public static final void attach(SceneNode registry, Node node) {
        addAndAttach(registry, node);
    }
}
