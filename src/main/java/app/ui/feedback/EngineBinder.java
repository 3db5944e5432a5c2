package app.ui.feedback;

import com.tortafen.service.EngineService;

/**
 * Holds the bound engine service for the application (MyApplication.engine).
 */
public class EngineBinder {
    private final EngineService service;

    public EngineBinder(EngineService service) {
        this.service = service;
    }

    public EngineService getService() {
        return service;
    }
}
