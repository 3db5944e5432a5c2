package service;

import android.content.Context;

import com.tortafen.service.EngineService;

/**
 * Starts the engine service, which holds the navigation state, so that it keeps running as a
 * started service and not only while a screen is bound to it.
 */
public abstract class AppServiceHelper {
    public static void start(Context context) {
        context.startService(EngineService.ServiceLauncher.createIntent(context));
    }
}
