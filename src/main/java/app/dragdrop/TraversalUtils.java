/*
 * Helpers for Compose drag-and-drop nodes. A hit test checks whether a packed pointer position
 * lies within a node's bounds in root coordinates. A traversal runs an action on a node and visits
 * its descendants only if the action asks to continue. A third helper registers an event in a
 * SceneNode by adding it and then attaching it. The public methods only forward to private ones.
 */
package app.dragdrop;

import androidx.compose.ui.draganddrop.DragAndDropEvent;
import androidx.compose.ui.layout.LayoutCoordinates;
import androidx.compose.ui.layout.LayoutCoordinatesKt;
import androidx.compose.ui.node.DelegatableNodeKt;
import androidx.compose.ui.node.TraversableNode;
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction;
import androidx.compose.ui.node.TraversableNodeKt;

import kotlin.jvm.functions.Function1;

public final class TraversalUtils {
    // Whether the pointer position lies inside the node's bounds in root coordinates.
    private static final boolean containsPoint(DragAndDropNode parent, long pointerPosition) {
        boolean contains = false;
        // A detached node, or detached layout coordinates, never counts as a hit.
        if(!parent.getNode().isAttached()) {
            return false;
        } else {
            LayoutCoordinates coordinates = DelegatableNodeKt.requireLayoutCoordinates(parent);
            if(!coordinates.isAttached()) {
                return false;
            } else {
                long position = LayoutCoordinatesKt.positionInRoot(coordinates);
                // The position packs x in the high 32 bits and y in the low 32 bits as float bits,
                // the same layout PointPacker builds for pointers.
                float left = Float.intBitsToFloat((int)(position >> 32));
                float top = Float.intBitsToFloat((int)(position & 4294967295L));
                // The size holds integer width and height in the same high and low halves. A node
                // at (10, 20) with size 100 by 50 spans x 10 to 110 and y 20 to 70.
                float right = left + (float)((int)(parent.getSize() >> 32));
                float bottom = top + (float)((int)(parent.getSize() & 4294967295L));
                float pointerX = Float.intBitsToFloat((int)(pointerPosition >> 32));
                // Both bounds are inclusive, so a pointer at (110, 70) still hits that node.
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

    private static final void traverseWhile(TraversableNode node, Function1 action) {
        // The action runs on the node itself first; its descendants are visited only when it
        // returns ContinueTraversal.
        if(action.invoke(node) == TraverseDescendantsAction.ContinueTraversal) {
            TraversableNodeKt.traverseDescendants(node, action);
        }

    }

    public static final void traverse(TraversableNode node, Function1 action) {
        traverseWhile(node, action);
    }

    private static final void addAndAttach(SceneNode registry, DragAndDropEvent node) {
        // The node is added before it is attached.
        registry.addNode(node);
        registry.attachNode(node);
    }

    public static final void attach(SceneNode registry, DragAndDropEvent node) {
        addAndAttach(registry, node);
    }
}
