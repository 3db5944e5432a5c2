package app.util;

/**
 * The static block runs once, on first use of this class. After it every debug flag is false,
 * favoritePrefix is "Fav_", and both action strings are set.
 */
public abstract class AppConfig {
    public static boolean firstDebugFlag;
    public static boolean secondDebugFlag;
    public static boolean thirdDebugFlag;
    public static boolean fourthDebugFlag;
    public static boolean fifthDebugFlag;
    public static boolean sixthDebugFlag;
    public static boolean seventhDebugFlag;
    public static boolean debugMode;
    public static boolean ninthDebugFlag;
    public static boolean tenthDebugFlag;
    public static String favoritePrefix;
    public static boolean eleventhDebugFlag;
    public static boolean twelfthDebugFlag;
    public static boolean thirteenthDebugFlag;
    public static boolean fourteenthDebugFlag;
    public static boolean fifteenthDebugFlag;
    public static boolean sixteenthDebugFlag;
    public static boolean seventeenthDebugFlag;
    public static boolean eighteenthDebugFlag;
    public static boolean nineteenthDebugFlag;
    public static boolean twentiethDebugFlag;
    public static boolean twentyFirstDebugFlag;
    public static String externalCallAction;
    public static String downloadServiceAction;
    
    static {
        // DebugFlags.ensureInit() is called before each flag assignment, so it runs once per flag
        // during class initialization.
        DebugFlags.ensureInit();
        AppConfig.firstDebugFlag = false;

        DebugFlags.ensureInit();
        secondDebugFlag = false;

        DebugFlags.ensureInit();
        thirdDebugFlag = false;

        DebugFlags.ensureInit();
        fourthDebugFlag = false;

        DebugFlags.ensureInit();
        fifthDebugFlag = false;

        DebugFlags.ensureInit();
        sixthDebugFlag = false;

        DebugFlags.ensureInit();
        seventhDebugFlag = false;

        DebugFlags.ensureInit();
        // ErrorReporter.logEnabled reads this value when ErrorReporter initializes, so changing it
        // here also changes logging's starting state.
        debugMode = false;

        DebugFlags.ensureInit();
        ninthDebugFlag = false;

        DebugFlags.ensureInit();
        tenthDebugFlag = false;

        favoritePrefix = "Fav_";

        DebugFlags.ensureInit();
        eleventhDebugFlag = false;

        DebugFlags.ensureInit();
        twelfthDebugFlag = false;

        DebugFlags.ensureInit();
        thirteenthDebugFlag = false;

        DebugFlags.ensureInit();
        fourteenthDebugFlag = false;

        DebugFlags.ensureInit();
        fifteenthDebugFlag = false;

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

        externalCallAction = "ExternalCallNaviking";
        downloadServiceAction = "DownloadService";
    }
}
