/*
 * Holds process-wide settings as public static fields: twenty-one boolean flags, a name prefix and
 * two action strings. They get their starting values once, when the class is first initialized.
 * The flags are plain mutable statics, so any code can change them later. ErrorReporter reads
 * debugMode only once, when it initializes, to seed its own logEnabled.
 */
package app.util;

/**
 * Declared abstract and holding only static members, so it cannot be instantiated directly and all
 * access goes through the class.
 */
public abstract class AppConfig {
    public static boolean flagA;
    public static boolean debugEnabled;
    public static boolean debug;
    public static boolean flagD;
    public static boolean isDebug;
    public static boolean flagF;
    public static boolean verboseLog;
    public static boolean debugMode;
    public static boolean flagI;
    public static boolean debugLog;
    public static String favoritePrefix;
    public static boolean logEnabled;
    public static boolean flagL;
    public static boolean isDebugBuild;
    public static boolean DEBUG;
    public static boolean flagO;
    public static boolean sixteenthDebugFlag;
    public static boolean seventeenthDebugFlag;
    public static boolean eighteenthDebugFlag;
    public static boolean nineteenthDebugFlag;
    public static boolean twentiethDebugFlag;
    public static boolean twentyFirstDebugFlag;
    public static String externalCallAction;
    public static String downloadServiceAction;
    
    static {
        // Each of the 21 boolean assignments is preceded by its own DebugFlags.ensureInit() call,
        // in field order, and every flag ends up false.
        DebugFlags.ensureInit();
        AppConfig.flagA = false;

        DebugFlags.ensureInit();
        debugEnabled = false;

        DebugFlags.ensureInit();
        debug = false;

        DebugFlags.ensureInit();
        flagD = false;

        DebugFlags.ensureInit();
        isDebug = false;

        DebugFlags.ensureInit();
        flagF = false;

        DebugFlags.ensureInit();
        verboseLog = false;

        DebugFlags.ensureInit();
        debugMode = false;

        DebugFlags.ensureInit();
        flagI = false;

        DebugFlags.ensureInit();
        debugLog = false;

        // Unlike the flags, favoritePrefix gets no ensureInit() call before it and starts with a
        // non-default value.
        favoritePrefix = "Fav_";

        DebugFlags.ensureInit();
        logEnabled = false;

        DebugFlags.ensureInit();
        flagL = false;

        DebugFlags.ensureInit();
        isDebugBuild = false;

        DebugFlags.ensureInit();
        DEBUG = false;

        DebugFlags.ensureInit();
        flagO = false;

        DebugFlags.ensureInit();
        sixteenthDebugFlag = false;

        DebugFlags.ensureInit();
        seventeenthDebugFlag = false;

        DebugFlags.ensureInit();
        eighteenthDebugFlag = false;

        DebugFlags.ensureInit();
        nineteenthDebugFlag = false;

        DebugFlags.ensureInit();
        twentiethDebugFlag = false;

        DebugFlags.ensureInit();
        twentyFirstDebugFlag = false;

        // Both action strings are fixed literals assigned last, with no ensureInit() call before
        // them.
        externalCallAction = "ExternalCallNaviking";
        downloadServiceAction = "DownloadService";
    }
}
