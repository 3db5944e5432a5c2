package camera;

import traffic.CctvInfo;

/**
 * A camera drawn on the route map, and the animation frame it shows.
 */
public class CameraMarker {

    private final CctvInfo camera;
    private int frameStep;

    public CameraMarker(CctvInfo camera) {
        this.camera = camera;
    }

    public void setFrameStep(int frameStep) {
        this.frameStep = frameStep;
    }
}
