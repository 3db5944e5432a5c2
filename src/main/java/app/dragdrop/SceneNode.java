package app.dragdrop;

/**
 * Registry that keeps add/remove separate from attach/detach.
 */
public interface SceneNode {
    void addNode(Node element);
    void removeNode(Node element);

    void insertNode(Node element);
    boolean containsNode(Node element);

    void attachNode(Node element);
    void detachNode(Node element);
}
