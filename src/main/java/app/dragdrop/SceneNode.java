/*
 * Declares three pairs of operations on DragAndDropEvent elements: add and remove, insert and a
 * membership test, attach and detach.
 */
package app.dragdrop;

import androidx.compose.ui.draganddrop.DragAndDropEvent;

public interface SceneNode {
    void addNode(DragAndDropEvent element);
    void removeNode(DragAndDropEvent element);

    void insertNode(DragAndDropEvent element);
    boolean containsNode(DragAndDropEvent element);

    void attachNode(DragAndDropEvent element);
    void detachNode(DragAndDropEvent element);
}
