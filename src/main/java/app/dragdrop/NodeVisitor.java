/*
 * Pairs a test on a SceneNode with the action to run on it.
 */
package app.dragdrop;

public interface NodeVisitor {
    boolean accepts(SceneNode node);
    void accept(SceneNode node);
}
