package app.core;

import android.app.Application;

/**
 * Root of the app's Application classes.
 */
public abstract class BaseApplication extends Application {
}
