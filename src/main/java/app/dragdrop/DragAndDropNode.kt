@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.dragdrop

import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropModifierNode
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.DragAndDropTransferData
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.internal.throwIllegalStateException
import androidx.compose.ui.node.LayoutAwareModifierNode
import androidx.compose.ui.node.TraversableNode
import androidx.compose.ui.node.TraversableNode.Companion.TraverseDescendantsAction
import androidx.compose.ui.node.requireOwner
import androidx.compose.ui.node.traverseDescendants
import androidx.compose.ui.unit.IntSize

/**
 * Node that forwards drag and drop events to the target returned by [predicate]
 * and to the matching drag and drop node among its descendants.
 */
class DragAndDropNode(
    private var startLambda: ((Any?, Any?) -> Any?)? = null,
    private val predicate: ((DragAndDropEvent) -> DragAndDropTarget?)? = null
) : Modifier.Node(), TraversableNode, DragAndDropModifierNode, DragAndDropTarget, LayoutAwareModifierNode {
    var size: Long = IntSize.Zero.packedValue
        private set

    /**
     * Every instance returns the same TraverseKey object as its traverseKey.
     */
    override val traverseKey: Any = TraverseKey

    private var child: DragAndDropNode? = null
    private var delegate: DragAndDropTarget? = null
    /**
     * Clears both references so no target from an earlier session remains.
     */
    override fun onDetach() {
        delegate = null
        child = null
    }

    /**
     * Forwards to this node's target and the current child, then forgets the child so the next
     * onMoved call searches again.
     */
    override fun onExited(event: DragAndDropEvent) {
        delegate?.onExited(event)
        child?.onExited(event)
        child = null
    }

    override fun onMoved(event: DragAndDropEvent) {
        val currentChild = child
        // Keep the current child while the event stays inside it, otherwise search the descendants
        val newChild: DragAndDropNode? = if (currentChild != null && TraversalUtils.hitTest(currentChild, PointPacker.packPoint(event))) {
            currentChild
        } else if (!node.isAttached) {
            null
        } else {
            var match: TraversableNode? = null
            // Stops at the first descendant that is registered with the manager and passes the
            // hitTest check; later matches are ignored.
            traverseDescendants { node: TraversableNode ->
                val target = node as DragAndDropNode
                if (findDragAndDropManager().isInterestedNode(target) && TraversalUtils.hitTest(target, PointPacker.packPoint(event))) {
                    match = node
                    TraverseDescendantsAction.CancelTraversal
                } else {
                    TraverseDescendantsAction.ContinueTraversal
                }
            }
            match as DragAndDropNode?
        }

        if (newChild != null && currentChild == null) {
            // Entered a child target: leave this node's own target
            delegate?.onExited(event)
            dispatchEntered(newChild, event)
        } else if (newChild == null && currentChild != null) {
            // Left the child target: re-enter this node's own target
            currentChild.onExited(event)
            delegate?.let { dispatchEntered(it, event) }
        } else if (newChild != currentChild) {
            // Moved from one child target to another
            currentChild?.onExited(event)
            newChild?.let { dispatchEntered(it, event) }
        } else if (newChild != null) {
            newChild.onMoved(event)
        } else {
            delegate?.onMoved(event)
        }
        // Stored after the enter and exit calls so the next event is compared against this result.
        child = newChild
    }

    override fun onEnded(event: DragAndDropEvent) {
        traverseSelfAndDescendants { node: DragAndDropNode ->
            if (!node.node.isAttached) {
                TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
            } else {
                // Clearing delegate here matters because hasDropTarget expects it to be null when
                // a session starts.
                node.delegate?.onEnded(event)
                node.delegate = null
                node.child = null
                TraverseDescendantsAction.ContinueTraversal
            }
        }
    }

    override fun onChanged(event: DragAndDropEvent) {
        // The child gets the event only when this node has no target of its own.
        delegate?.onChanged(event) ?: run { child?.onChanged(event) }
    }

    override fun onStarted(event: DragAndDropEvent) {
        delegate?.onStarted(event) ?: run { child?.onStarted(event) }
    }

    override fun onDrop(event: DragAndDropEvent): Boolean {
        // The child's answer wins. Returns false when there is neither a child nor a target.
        return child?.onDrop(event) ?: delegate?.onDrop(event) ?: false
    }

    override fun onRemeasured(size: IntSize) {
        this@DragAndDropNode.size = size.packedValue
    }

    /**
     * Returns the drag and drop manager of the owner.
     */
    private fun findDragAndDropManager() =
        requireOwner().dragAndDropManager

    /**
     * Asks every attached node in this subtree for a drop target for the starting session
     * and registers the nodes that provide one with the manager.
     * @param event The underlying ui drag event starting the session.
     * @return true if a target was found.
     */
    override fun acceptDragAndDropTransfer(event: DragAndDropEvent): Boolean {
        var found = false
        traverseSelfAndDescendants { node: DragAndDropNode ->
            if (!node.isAttached) {
                TraverseDescendantsAction.SkipSubtreeAndContinueTraversal
            } else {
                if (node.delegate != null) {
                    // A target left over from an earlier session is reported before being
                    // overwritten below.
                    throwIllegalStateException("DragAndDropTarget self reference must be null at the start of a drag and drop session")
                }
                // With no predicate the delegate stays null, so the node is not registered.
                node.delegate = node.predicate?.invoke(event)
                val localFound = node.delegate != null
                if (localFound) {
                    // Register with our manager.
                    findDragAndDropManager().registerNodeInterest(node)
                }
                // The traversal does not stop at the first hit, so every attached node is asked
                // and registered.
                found = found || localFound
                TraverseDescendantsAction.ContinueTraversal
            }
        }
        return found
    }

    /**
     * Hands a drag started from this node to the owner's drag and drop manager.
     */
    override fun drag(
        transferData: DragAndDropTransferData,
        decorationSize: Size,
        drawDragDecoration: DrawScope.() -> Unit
    ) {
        findDragAndDropManager().drag(transferData, decorationSize, drawDragDecoration)
    }

    private companion object {
        /** Key shared by all drag and drop nodes for traversal. */
        object TraverseKey
    }

}

/**
 * Visits this node and, unless it says otherwise, its descendants of the same kind (Compose keeps
 * its own one of these private).
 */
private fun <T : TraversableNode> T.traverseSelfAndDescendants(block: (T) -> TraverseDescendantsAction) {
    if (block(this) != TraverseDescendantsAction.ContinueTraversal) return
    traverseDescendants(block)
}

/**
 * A target that a drag enters gets onEntered and then onMoved for the same event.
 */
private fun dispatchEntered(target: DragAndDropTarget, event: DragAndDropEvent) {
    target.onEntered(event)
    target.onMoved(event)
}
