package app.dragdrop

import M0.r_2
import R.j_2
import U.b_2
import U.c_2
import U.e_2
import U.f_2
import U.h_2
import app.sort.A0_2
import app.sort.B0_2
import app.sort.B_2
import app.sort.C0_2
import app.sort.k_2

/**
 * Node that forwards drag and drop events to the target returned by [predicate]
 * and to the matching drag and drop node among its descendants.
 */
class DragAndDropNode(
    private var startLambda: ((Any?, Any?) -> Any?)? = null,
    private val predicate: ((b_2) -> f_2?)? = null
) : j_2.c_2(), B0_2, q0.j_2, f_2, B_2 {
    var size: Long = r_2.b.a()
        private set

    /**
     * Every instance returns the same TraverseKey object from L().
     */
    private val traverseKey: Any = TraverseKey

    override fun L(): Any {
        return traverseKey
    }

    private var child: DragAndDropNode? = null
    private var delegate: f_2? = null
    /**
     * Clears both references so no target from an earlier session remains.
     */
    override fun B1() {
        delegate = null
        child = null
    }

    /**
     * Forwards to this node's target and the current child, then forgets the child so the next J
     * call searches again.
     */
    override fun e1(event: b_2) {
        delegate?.e1(event)
        child?.e1(event)
        child = null
    }

    override fun J(event: b_2) {
        val currentChild = child
        // Keep the current child while the event stays inside it, otherwise search the descendants
        val newChild: DragAndDropNode? = if (currentChild != null && e_2.a(currentChild, h_2.a(event))) {
            currentChild
        } else if (!H0().x1()) {
            null
        } else {
            var match: B0_2? = null
            // Stops at the first descendant that is registered with the manager and passes the
            // e_2.a check; later matches are ignored.
            C0_2.e(this) { node: B0_2 ->
                val target = node as DragAndDropNode
                if (findDragAndDropManager().b(target) && e_2.a(target, h_2.a(event))) {
                    match = node
                    A0_2.CancelTraversal
                } else {
                    A0_2.ContinueTraversal
                }
            }
            match as DragAndDropNode?
        }

        if (newChild != null && currentChild == null) {
            // Entered a child target: leave this node's own target
            e_2.b(newChild, event)
            delegate?.e1(event)
        } else if (newChild == null && currentChild != null) {
            // Left the child target: re-enter this node's own target
            delegate?.let { e_2.b(it, event) }
            currentChild.e1(event)
        } else if (newChild != currentChild) {
            // Moved from one child target to another
            newChild?.let { e_2.b(it, event) }
            currentChild?.e1(event)
        } else if (newChild != null) {
            newChild.J(event)
        } else {
            delegate?.J(event)
        }
        // Stored after the enter and exit calls so the next event is compared against this result.
        child = newChild
    }

    override fun A0(event: b_2) {
        e_2.c(this) { node: DragAndDropNode ->
            if (!node.H0().x1()) {
                A0_2.SkipSubtreeAndContinueTraversal
            } else {
                // Clearing delegate here matters because hasDropTarget expects it to be null when
                // a session starts.
                node.delegate?.A0(event)
                node.delegate = null
                node.child = null
                A0_2.ContinueTraversal
            }
        }
    }

    override fun G(event: b_2) {
        // The child gets the event only when this node has no target of its own.
        delegate?.G(event) ?: run { child?.G(event) }
    }

    override fun J0(event: b_2) {
        delegate?.J0(event) ?: run { child?.J0(event) }
    }

    override fun K(event: b_2): Boolean {
        // The child's answer wins. Returns false when there is neither a child nor a target.
        return child?.K(event) ?: delegate?.K(event) ?: false
    }

    override fun P(size: Long) {
        this@DragAndDropNode.size = size
    }

    /**
     * Returns the drag and drop manager of the owner.
     */
    private fun findDragAndDropManager(): c_2 {
        return k_2.m(this).dragAndDropManager
    }

    /**
     * Asks every attached node in this subtree for a drop target for the starting session
     * and registers the nodes that provide one with the manager.
     * @param event The underlying ui drag event starting the session.
     * @return true if a target was found.
     */
    fun hasDropTarget(event: b_2): Boolean {
        var found = false
        e_2.c(this) { node: DragAndDropNode ->
            if (!node.x1()) {
                A0_2.SkipSubtreeAndContinueTraversal
            } else {
                if (node.delegate != null) {
                    // A target left over from an earlier session is reported before being
                    // overwritten below.
                    n0.a_2.b("DragAndDropTarget self reference must be null at the start of a drag and drop session")
                }
                // With no predicate the delegate stays null, so the node is not registered.
                node.delegate = node.predicate?.invoke(event)
                val localFound = node.delegate != null
                if (localFound) {
                    // Register with our manager.
                    findDragAndDropManager().a(node)
                }
                // The traversal does not stop at the first hit, so every attached node is asked
                // and registered.
                found = found || localFound
                A0_2.ContinueTraversal
            }
        }
        return found
    }

    private companion object {
        /** Key shared by all drag and drop nodes for traversal. */
        object TraverseKey
    }

}
