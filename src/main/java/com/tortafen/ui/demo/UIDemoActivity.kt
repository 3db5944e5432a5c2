/*
 * Builds a debug screen of buttons inside a vertical LinearLayout. Each click lambda or listener
 * exercises the navigation engine, server APIs, GPS logging, CCTV MJPEG streaming or an APK
 * download-and-install flow. prepareLayout must assign buttonContainer before onCreate calls
 * addAllButtons, and demoGroup, set in onRestoreExtras, decides whether the debug-only demo and
 * view groups are added. The companion's route helpers stage a start point and then an end point
 * in the engine before planning, and every [Demo] button goes through them. DownloadClickListener
 * keeps the download id and file in its own fields, which its two nested receivers read later.
 */
package com.tortafen.ui.demo

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.tortafen.CloseActivity
import com.tortafen.OpeningActivity
import com.tortafen.api.utility.UtilityApi
import com.tortafen.model.TargetPoint
import com.tortafen.navi.jni.CitusApi
import com.tortafen.navi.jni.EngineApi
import com.tortafen.ui.BaseActivity
import com.tortafen.ui.info.PoiInfoActivity2
import com.tortafen.ui.navi.MapViewActivity
import com.tortafen.ui.widget.SpeedCircleView
import com.tortafen.utility.widget.CctvImageView

import app.api.ServerApi
import app.json.request.DeviceRequest
import app.license.NaviHelper
import app.res2.DrawableRes
import app.res2.LayoutIds
import app.res2.ResourceIds
import app.settings.GuideRouteManager
import app.settings.RouteGuide
import app.tracking.GpsLogHelper
import app.util.DebugUtil
import app.util.FavoriteManager
import location.CurrentLocation
import app.util.FilePaths
import app.util.MapVersion
import app.util.MjpegDecoder
import app.util.NavigationHelper
import app.util.NotificationHelper
import app.util.PackageVariant
import app.util.SettingsStore

import app.util.FileUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kr.co.citus.engine.citus_api
import kr.co.citus.engine.struct.POI_INFO
import kr.co.citus.engine.struct.TMC_ROUTE_INFO
import kr.co.citus.engine.wrap.WrapInt
import kr.co.citus.engine.wrap.WrapString

import org.json.JSONArray

import java.io.File
import java.io.IOException

/**
 * Suppresses deprecation warnings for the whole class, so deprecated platform or engine calls
 * anywhere below compile without warnings.
 */
@Suppress("DEPRECATION")
class UIDemoActivity : PoiInfoActivity2() {

    companion object {
        /**
         * JvmStatic exposes TAG to Java callers as a static getter, and every read delegates to
         * BaseActivity.TAG instead of storing its own copy.
         */
        @JvmStatic
        val TAG: String get() = BaseActivity.TAG
        /**
         * Lives in the companion, so all instances share one value; the Zoooom button flips it
         * between 0.8f and 0.2f.
         */
        private var zoomFactor = 0.8f

        /**
         * Runs the same sequence for the start and then the destination: stage the point as the
         * search position, set the map move mode, pause centering and zoom to it, then commit it.
         * After that it selects plan index 0, applies the plan options and asks the engine to
         * plan.
         */
        fun planRoute(
                startX: Int,
                startY: Int,
                startName: String,
                endX: Int,
                endY: Int,
                endName: String
        ) {
            // The start is staged as the search position first, because UI_SetStartPos below
            // commits whatever is staged at that moment.
            EngineApi.SYS_SetSearchPos(startX, startY, 0, startName, "")
            EngineApi.UI_SetMapMoveMode(2.toByte(), true, true)
            EngineApi.SYS_PauseMoveCenter()
            EngineApi.MVS_SetZoom(startX, startY)
            // Existing guide points are cleared and the start is committed only when the engine
            // reports a readable search position; on false, planning still continues with whatever
            // start the engine already held.
            if (EngineApi.SYS_GetSearchPos(POI_INFO())) {
                EngineApi.RG_GuideRemoveAll()
                EngineApi.UI_SetStartPos(true, true)
            }
            // Overwrites the staged search position with the destination, so the start must
            // already be committed by this point.
            EngineApi.SYS_SetSearchPos(endX, endY, 0, endName, "")
            EngineApi.UI_SetMapMoveMode(2.toByte(), true, true)
            EngineApi.SYS_PauseMoveCenter()
            EngineApi.MVS_SetZoom(endX, endY)
            val poiInfo = POI_INFO()
            EngineApi.SYS_GetSearchPos(poiInfo)
            if (EngineApi.SYS_GetSearchPos(poiInfo)) {
                EngineApi.RG_GuideRemoveAll()
                // Commits the staged destination as the route end, after clearing prior guide
                // points, just as the start was committed.
                EngineApi.UI_SetEndPos(true, true)
            }
            // Plan index 0 and the plan options are set before UI_RoutePlan, which plans with
            // whatever the engine currently holds.
            EngineApi.UI_SetRpIdx(0)
            EngineApi.UI_SetRoutePlanOption(0, 0, 0, false, true)
            // WrapInt is an out-holder that the engine writes into during UI_RoutePlan.
            val wrapInt = WrapInt()
            // True only when RouteGuide's primary options have no origin, and this flag goes in as
            // UI_RoutePlan's second argument.
            val isStartGps = RouteGuide.getPrimaryOptions().origin == null
            RouteGuide.isStartPosUnset()
            EngineApi.UI_RoutePlan(false, isStartGps, true, 0, wrapInt, true)
        }

        /**
         * Plans synchronously, then starts demo guidance, then opens MapViewActivity, so the map
         * screen opens after both engine calls have returned.
         */
        fun startRouteAndOpenMap(
                context: Context,
                startX: Int,
                startY: Int,
                startName: String,
                endX: Int,
                endY: Int,
                endName: String
        ) {
            planRoute(startX, startY, startName, endX, endY, endName)
            RouteGuide.startGuideDemo()
            context.startActivity(Intent(context, MapViewActivity::class.java))
        }

        @JvmStatic
        fun startGpsLogIfCode(activity: Activity, code: String?) {
            try {
                if (code != null && code == "0200000000") {
                    GpsLogHelper.startLog(activity)
                    Toast.makeText(activity, "Gps Log Start! check /Save/defaultuser/log/...", 0).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Does nothing unless debugging is enabled. Variant ids 0 and 50 read the remaining days
         * through getRemainingDays, and every other id reads getRemainingDaysStored; for example,
         * id 12 takes the stored branch.
         */
        fun showAppVersion(activity: Activity) {
            if (!DebugUtil.isEnabled) {
                return
            }
            val variantId: Int = PackageVariant.getVariantId(activity)
            val platformName: String = NaviHelper.getPlatformName(activity)
            val remainingDays: Int =
                if (variantId != 0 &&
                        variantId != 50
                ) {
                NaviHelper.getRemainingDaysStored(activity)
            } else {
                NaviHelper.getRemainingDays(activity)
            }
            Toast.makeText(activity, "版本:$platformName, 剩餘天數: $remainingDays", Toast.LENGTH_LONG)
                    .show()
        }
    }

    /**
     * Assigned in prepareLayout; any addButton call before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var buttonContainer: LinearLayout
    /**
     * One instance is shared by every button createButton makes (full width, wrapped height), so
     * mutating it would change all buttons at once.
     */
    private var buttonLayoutParams: LinearLayout.LayoutParams =
            LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            )

    /**
     * Starts at 0, but onRestoreExtras sets it to the demo_group extra, or to 1 when the key is
     * absent; for example, extras without that key give 1, and the demo and view groups are
     * skipped.
     */
    private var demoGroup = 0
    private var countDownView: SpeedCircleView? = null

    private fun showTestToast() {
        Toast.makeText(this, "It works!", Toast.LENGTH_LONG).show()
    }

    /**
     * Call order fixes the on-screen order: app buttons, info buttons, the optional demo and view
     * groups, then the server favorites buttons.
     */
    private fun addAllButtons() {
        addAppButtons()
        addInfoButtons()
        if (demoGroup == 0 && DebugUtil.isEnabled) {
                addDemoButtons()
                addViewButtons()
        }
        addServerFavButtons()
    }

    /**
     * Adds the debug-only groups: load loops, passcode edits, engine probes, fixed demo routes and
     * the update download.
     */
    private fun addDemoButtons() {
        // Service Bomb test
        addButton(
            createButton("Service Bomb test",
                { view ->
                    CoroutineScope(Dispatchers.IO).launch {
                        delay(2000)
                        while (true) {
                            var getRoad0 = ServerApi.KmptCctvApi.getKmptRoad(this@UIDemoActivity)
                            val i = getRoad0.resultCode
                            "getRoad:$i"
                            SettingsStore.UserInfoPrefs.setPassword(this@UIDemoActivity, "HelloWorld")
                            delay(2000)
                        }
                    }
                    // The second loop polls the city road endpoint every 500 ms, independently of
                    // the first.
                    CoroutineScope(Dispatchers.IO).launch {
                    delay(500)
                    while (true) {
                        var getRoadCity20018 = ServerApi.KmptCctvApi.getKmptRoadCity(this@UIDemoActivity)
                        val j = getRoadCity20018.resultCode
                        "getRoadCity:$j"
                        delay(500)
                    }
                    }
                })
        )

        // Set Wrong Passcode.
        addButton(
            createButton("Set Wrong Passcode.",
                { view ->
                    SettingsStore.UserInfoPrefs.setPassword(this, "HelloWorld")
                })
        )
        // Set Passcode Expire.
        addButton(
            createButton("Set Passcode Expire.",
                { view ->
                    SettingsStore.UserInfoPrefs.setUserInfoLastUpdated(this, "1540051667221")
                })
        )
        // 手動補測取得中間點
        addButton(
            createButton("Get Mid Point Data",
                { view ->
                    val i = 0;
                    // These holders are out-parameters that SYS_GetMidPos fills with x, y and name
                    // for mid point index i, here 0.
                    val x = WrapInt();
                    val y = WrapInt();
                    val name = WrapString();
                    EngineApi.SYS_GetMidPos(i, x, y, name);

                    val lon = x.value;
                    val lat = y.value;
                    val nameValue = name.value
                    "Idx=$i,X:$lon,Y:$lat,name:$nameValue"
                })
        )

        // null!! always throws a NullPointerException, so this click handler throws every time it
        // runs.
        addButton(
                createButton(
                        "Crash",
                        { view ->
                            null!!
                        }
                )
        )

        // Calls the engine's zoom-in directly through citus_api rather than through the EngineApi
        // wrapper used elsewhere in this class.
        addButton(createButton(
                "Jni Crash",
                { view ->
                    citus_api.UI_ZoomIn()
                }
        ))

        // The exact float comparison works because only the two literals 0.8f and 0.2f are ever
        // assigned to zoomFactor.
        addButton(
                createButton(
                        "Zoooom",
                        { view ->
                            if (zoomFactor == 0.8f) {
                                zoomFactor = 0.2f;
                            } else {
                                zoomFactor = 0.8f;
                            }
                        }
                )
        )

        // Each [Demo] route button passes fixed integer start and end coordinates, in the same
        // units SYS_SetSearchPos takes, plus display names to startRouteAndOpenMap.
        addButton(
                createButton(
                        "[Demo] 基隆火車站 to 桃園火車站",
                        { view ->
                            startRouteAndOpenMap(this, 322314, 2776890, "基隆火車站", 322590, 2777187, "桃園火車站")
                        }
                )
        )

        // Same route-demo pattern as above; only the coordinate pairs and names differ.
        addButton(
                createButton("[Demo]CityEvent:光明路 to 八德路",
                { view ->
                    startRouteAndOpenMap(this, 324586, 2780628, "光明路", 281630, 2764639, "八德路")
                })
        )

        // 捷運古亭站 to 桃園機場
        addButton(
            createButton(
                "[Demo]捷運古亭站 to 桃園機場",
                { _ ->
                    startRouteAndOpenMap(this, 302767, 2768798, "捷運古亭站", 273360, 2774291, "桃園機場")
                })
        )

        addButton(
            createButton(
                "[Demo]信義路一段 to 信義路五段 ",
                { _ ->
                    startRouteAndOpenMap(this, 302907, 2769797, "信義路一段", 306580, 2769603, "信義路五段")
                })
        )

        // 基隆路一段 to 基隆路五段  307453 2771320 to 301971 2765973
        addButton(
            createButton(
                "[Demo]基隆路一段到五段 ",
                { _ ->
                    startRouteAndOpenMap(this, 307453, 2771320, "基隆路一段", 301971, 2765973, "基隆路五段")
                })
        )


        // 大鵬
        addButton(
            createButton(
                "[Demo]大鵬灣國家風景區->高雄火車站 ",
                { _ ->
                    startRouteAndOpenMap(this, 196441, 2484156, "大鵬灣國家風景區", 178253, 2504397, "高雄火車站")
                })
        )


        addButton(
            createButton(
                "[Demo]捷運雙連站 民生國中",
                { _ ->
                    startRouteAndOpenMap(this, 302528, 2772273, "捷運雙連站", 307178, 2772509, "民生國中")
                })
        )


        // 驗證 UPDATA
        addButton(
                createButton(
                        "[Test]自動檢查軟體更新_官網板",
                        DownloadClickListener()
                )
        )
    }


    /**
     * Both server favorites buttons act only when NavigationHelper reports a login, and otherwise
     * show a short "not login" toast.
     */
    private fun addServerFavButtons() {
        // upload
        addButton(
                createButton(
                        "Clean All Fav. Of Server",
                        { view ->
                            settings = FavoriteManager.getInstance(this)
                            // When logged in, an empty JSONArray is uploaded as the favorites
                            // list, with the final flag true.
                            if (NavigationHelper.isLoggedIn(this)) {
                                FavoriteManager.uploadFavorites(this, JSONArray(), true)
                            } else {
                                Toast.makeText(this, "not login", Toast.LENGTH_SHORT).show()
                            }
                        }

                ))

        addButton(
                createButton(
                        "Require All Fav. Of Server",
                        { view ->
                            settings = FavoriteManager.getInstance(this)
                            // Local favorites are cleared and the database sync is reset before
                            // syncFavorites, so the sync starts from an empty local state.
                            if (NavigationHelper.isLoggedIn(this)) {

                                // clear all data (local & db)
                                FavoriteManager.clearLocalFavorites(this)
                                // Sits between the local clear and the new sync; moving it after
                                // syncFavorites would reset sync state the new request had just
                                // set up.
                                FavoriteManager.resetDatabaseSync()

                                // then require new data
                                FavoriteManager.syncFavorites(this, false, null, true, false, false)
                            } else {
                                Toast.makeText(this, "not login", Toast.LENGTH_SHORT).show()
                            }
                        }
                ))
    }

    /**
     * Adds the always-present buttons: close the app, and start or stop GPS logging.
     */
    private fun addAppButtons() {
        // Exit
        addButton(
                createButton(
                        "Close App",
                        { view ->
                            startActivity(CloseActivity.newIntent(this))
                        }

                ))
        // BeginLogGps
        addButton(
                createButton(
                        "Open Gps Log",
                        { view ->
                            GpsLogHelper.startLog(this)
                            // The same log directory hint as in startGpsLogIfCode, shown after
                            // GpsLogHelper.startLog returns.
                            Toast.makeText(
                                    this,
                                    "LogStart /Save/defaultuser/log/...",
                                    Toast.LENGTH_SHORT
                            ).show()
                        }

                ))
        // EndLogGps
        addButton(
                createButton(
                        "Close Gps Log",
                        { view ->
                            citus_api.GPS_LogEnd()
                            // Logging stops through citus_api.GPS_LogEnd directly, while the start
                            // button goes through GpsLogHelper.
                            Toast.makeText(this, "LogEnd", Toast.LENGTH_SHORT).show()
                        }

                ))

    }

    /**
     * Adds debug-only view, speed camera, TMC, path-logging, CCTV, version-flag and location
     * buttons.
     */
    private fun addViewButtons() {
        // addCountDownView
        addButton(

                createButton("[View] Add CountDownView", { view ->
                    if (countDownView == null) {
                        // Created once and appended to the same container as the buttons, so it
                        // appears after the last button; later clicks only set its speed.
                        countDownView = SpeedCircleView.createForActivity(this)
                        buttonContainer.addView(countDownView)
                    }
                    // Non-null here, because the branch above assigns it whenever it was still
                    // null.
                    countDownView!!.setSpeed(3)
                })
        )

        // [Demo] SetSound_Fixed, getSound
        addButton(
            createButton("[SpeedCam] SetSound_Fixed", { view ->

                val beforeBoo = CitusApi.SpeedCam.CAMERA_IsSound(0)
                // Reads camera 0's sound state before CAMERA_SetSound(0, 1) is called.
                BaseActivity.logDebug("SpeedCam", "IsSoundOn:" + beforeBoo)

                CitusApi.SpeedCam.CAMERA_SetSound(0, 1)

                BaseActivity.logDebug("SpeedCam", "IsSoundOn:" + beforeBoo)
            })
        )


        // clearShortCut
        addButton(
                createButton("Clear shortcut", { view ->
                    NotificationHelper.cancelNotification(this)
                })
        )

        // FindInRoute_
        addButton(
            createButton("TMC_FoundDistance", { view ->
                    val wgsPoint = CitusApi.convertWgs84LonLatToMap(25.0915288925170, 121.706736080)
                    // TMC_FindInRouteByRoadId fills rs, and the converted point's y is passed
                    // before its x; the log prints rs.dist_from_start.
                    val rs = TMC_ROUTE_INFO()
                    EngineApi.TMC_FindInRouteByRoadId(336264, wgsPoint.y.toDouble(), wgsPoint.x.toDouble(), rs)
                    BaseActivity.logDebug(BaseActivity.TAG, ("FindInRoute:" + rs.dist_from_start))
                })
        )

        // Check path route.
        addButton(
                createButton(
                        "[Path]Print RawPathList to Log & File",
                        { view ->
                            GuideRouteManager.GuideDebugLogger.logGuideItems()
                            // Guide items are logged first, then route items.
                            GuideRouteManager.GuideDebugLogger.logRouteItems()
                        }
                ))


        // Show CCTV
        addButton(
                createButton(
                        "Show CCTV",
                        { view ->
                            val imgView = findViewById<CctvImageView>(ResourceIds.cctvImageView)
                            // Makes the view visible before streaming starts; CctvFrameCallback
                            // then posts each decoded frame into this same view.
                            imgView.visibility = View.VISIBLE
                            imgView.loadImage(application, "http://203.0.113.10:80/abs2mjpg/bmjpg?camera=1", DrawableRes.cctvPlaceholder, CctvFrameCallback(this))
                        }
                ))

        addButton(
                createButton(
                        "Show CCTV2",
                        { view ->
                            val imgView = findViewById<CctvImageView>(ResourceIds.cctvImageView)
                                // Unlike Show CCTV, this leaves the view's visibility unchanged
                                // and uses CctvSnapshotCallback.
                                imgView.loadImage(
                            application, "http://203.0.113.10:80/abs2mjpg/bmjpg?camera=135", DrawableRes.cctvPlaceholder,
                                    CctvSnapshotCallback(
                                            this

                                    )
                            )
                        }
                ))


        addButton(
                createButton(
                        "Stop CCTV",
                        { view ->
                            (findViewById<View>(ResourceIds.cctvImageView) as CctvImageView).cancelLoad()
                        }
                ))


        addButton(
                createButton(
                        "Clear Has-new Version Flag",
                        { view ->
                            MapVersion.resetAll()
                            // Clears all map version flags, shows the test toast, then launches
                            // OpeningActivity from this screen.
                            showTestToast()
                            OpeningActivity.launchFrom(this)
                        }
                ))

        // Last know location info
        addButton(
                createButton(
                        "Get Last Know-postion",
                        { view ->
                            val pos = CurrentLocation.findLastKnownLocation(this)
                            // When no last known location exists, the button text stays as it was;
                            // otherwise the clicked button itself shows the provider, latitude,
                            // longitude and accuracy.
                            if (pos != null) {
                                (view as Button).text = (pos.provider +
                                        "," + pos.latitude
                                        + "," + pos.longitude + ",Accuracy:" + pos.accuracy)
                            }
                        }
                ))

        // This button and the three after it all just call showTestToast.
        addButton(
                createButton(
                        "Show Debug bar",
                        { view ->
                            showTestToast()
                        }

                ))
        addButton(
                createButton(
                        "Open CCTV Demo",
                        { view ->
                            showTestToast()
                        }

                ))


        addButton(
                createButton(
                        "Hide Top Guide Panel",
                        { view ->
                            showTestToast()
                        }

                ))
        addButton(
                createButton(
                        "Hide System Bar",
                        { view ->
                            showTestToast()
                        }

                ))

        //UpdateTmcData_Test
        addButton(
                createButton(
                        "[TMC]Upload tmc data test",
                        { v ->
                            Thread(
                                    {
                                        // A new Thread runs the update request, so updateTmc does
                                        // not execute on the UI thread; the device id from
                                        // UtilityApi goes into DeviceRequest with the fixed first
                                        // argument.
                                        var UID = UtilityApi.getDeviceId(this)
                                        ServerApi.TmcUpdateApi.updateTmc(
                                            this,
                                            DeviceRequest(";50,50,50,1928:12:01",
                                                    UID)
                                        )
                            }).start()
                        }

                ))

    }

    /**
     * Adds the version toast and two buttons that create or delete the render-info marker file.
     */
    private fun addInfoButtons() {
        // Show version info
        addButton(
                createButton(
                        "Show version info",
                        { view ->
                            showAppVersion(this)
                        }

                ))

        // Create/Delete file: /MAP/MAP3D/show_render_info
        addButton(
                createButton(
                        "Create ShowRenderInfo",
                        object : View.OnClickListener {
                            override fun onClick(view: View) {
                                try {
                                    // renderInfoFile rebuilds the path on each access, so the
                                    // create and delete buttons always act on the same path.
                                    val file = renderInfoFile
                                    // The file is created only when missing. createNewFile throws
                                    // IOException if the parent directory does not exist, and that
                                    // exception is printed and ignored.
                                    if (!file.exists()) {
                                        file.createNewFile()
                                    }
                                } catch (e: IOException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                ))

        addButton(
                createButton(
                        "Delete ShowRenderInfo",
                        object : View.OnClickListener {
                            override fun onClick(v: View) {
                                try {
                                    val file = renderInfoFile
                                    // File.delete returns false when the file is absent, and that
                                    // result is not checked.
                                    file.delete()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                ))
    }

    /**
     * Appends to the container in call order; it needs prepareLayout to have run first.
     */
    fun addButton(button: Button) {
        buttonContainer.addView(button)
    }

    /**
     * Overrides the base hook with an empty body.
     */
    override fun onPrepare() {
    }

    /**
     * super.prepareLayout runs first and the container lookup second; addAllButtons depends on
     * this lookup having happened.
     */
    override fun prepareLayout() {
        super.prepareLayout()
        buttonContainer = findViewById(ResourceIds.buttonContainer)
    }

    /**
     * Buttons are added after super.onCreate, which assumes buttonContainer is assigned by the
     * time that call returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addAllButtons()
    }

    override fun onRestoreExtras(extras: Bundle) {
        super.onRestoreExtras(extras)
        // A missing demo_group key yields 1, which leaves demoGroup nonzero and hides the
        // debug-only groups.
        demoGroup = extras.getInt("demo_group", 1)
    }

    override fun getLayoutId() = LayoutIds.demoLayout

    override fun getActivityName() = "測試頁面"

    /**
     * Wraps the inherited ndbResult in a new TargetPoint on each call.
     */
    override fun getRouteInfo(): TargetPoint {
        val target = TargetPoint(ndbResult)
        return target
    }

    /**
     * setPadding takes raw pixels: 40 on the left and right, 20 on the top and bottom. Every
     * button also gets the shared buttonLayoutParams.
     */
    fun createButton(label: String, listener: View.OnClickListener): Button {
        val button = Button(this)
        button.text = label
        button.setOnClickListener(listener)
        button.layoutParams = buttonLayoutParams
        button.setPadding(40, 20, 40, 20)
        return button
    }

    /**
     * Holds a strong reference to the activity and posts every listener callback to the UI thread
     * with runOnUiThread before touching views.
     */
    private class CctvFrameCallback(activity: UIDemoActivity) : MjpegDecoder.MjpegListener {
        private val owner = activity

        private fun showCctvFrame(activity: UIDemoActivity, bitmap: Bitmap) {
            try {
                // An OutOfMemoryError while setting the bitmap is printed, and that frame is
                // dropped instead of crashing the stream handling.
                activity.findViewById<CctvImageView>(ResourceIds.cctvImageView).setImageBitmap(bitmap)
            } catch (ex: OutOfMemoryError) {
                ex.printStackTrace()
            }
        }

        private fun showGotFirstToast(activity: UIDemoActivity) {
            android.widget.Toast.makeText(activity, "got firest", android.widget.Toast.LENGTH_SHORT).show()
        }
        private fun doNothing() {}

        /**
         * Each frame becomes a separate UI-thread task that looks up the CCTV view again.
         */
        override fun onFrame(bmp: Bitmap) {
            owner.runOnUiThread { showCctvFrame(owner, bmp) }
        }

        override fun onStreamStarted(url: String) {
            owner.runOnUiThread { showGotFirstToast(owner) }
        }

        /**
         * The fatal flag is not examined; the callback posts a no-op to the UI thread.
         */
        override fun onError(fatal: Boolean) {
            owner.runOnUiThread { doNothing() }
        }
    }

    /**
     * Identical to CctvFrameCallback in every callback; the only difference is that Show CCTV2
     * uses this one.
     */
    private class CctvSnapshotCallback(activity: UIDemoActivity) : MjpegDecoder.MjpegListener {
        private val owner = activity

        private fun showCctvFrame(activity: UIDemoActivity, bitmap: Bitmap) {
            try {
                activity.findViewById<CctvImageView>(ResourceIds.cctvImageView).setImageBitmap(bitmap)
            } catch (ex: OutOfMemoryError) {
                ex.printStackTrace()
            }
        }

        private fun showGotFirstToast(activity: UIDemoActivity) {
            android.widget.Toast.makeText(activity, "got firest", android.widget.Toast.LENGTH_SHORT).show()
        }
        private fun doNothing() {}

        override fun onFrame(bmp: Bitmap) {
            owner.runOnUiThread { showCctvFrame(owner, bmp) }
        }

        override fun onStreamStarted(url: String) {
            owner.runOnUiThread { showGotFirstToast(owner) }
        }

        override fun onError(fatal: Boolean) {
            owner.runOnUiThread { doNothing() }
        }
    }

    /**
     * Joins FilePaths.getMapPath with the fixed relative suffix on every read; whether this file
     * exists is what the two render-info buttons toggle.
     */
    val renderInfoFile: File
    get() {
        val filePath = FilePaths.getMapPath(this)
        val absoluteFilePath = FileUtils.joinFilePath(filePath, "/MAP/MAP3D/show_render_info")
        val file = File(absoluteFilePath)
        return file
    }

    /**
     * An inner class, so it can call the activity's getSystemService, registerReceiver and
     * startActivity. Its fields carry the download id and file from the click through to the two
     * receivers.
     */
    private inner class DownloadClickListener : View.OnClickListener {
        private val apkUrl: String
            get() = "https://files.example/update.apk"

        override fun onClick(v: View) {
            startDownload()
        }

        // 開始下載
        private fun startDownload() {
            // downloadManager must be assigned here before the complete receiver fires, because
            // the receiver reads this lateinit field.
            downloadManager = getSystemService(
                Context.DOWNLOAD_SERVICE
            ) as DownloadManager
            // A fresh request is built on every click and replaces the previous one in the field.
            request = DownloadManager.Request(Uri.parse(apkUrl))
            // 允许使用的网络类型，默认任何网络都允许下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE or DownloadManager.Request.NETWORK_WIFI);
            request.setTitle("示範地圖3D_官網版");
            request.setDescription("從官網下載apk並安裝");
            // The APK goes to the app-specific external Downloads directory as tmp_file.apk; this
            // is the location the FileProvider URI is later built from.
            request.setDestinationInExternalFilesDir(
                    this@UIDemoActivity,
                Environment.DIRECTORY_DOWNLOADS,
                    "tmp_file.apk"
            )
            // The enqueued id is kept so the receiver can ignore completion broadcasts for other
            // downloads.
            downloadId = downloadManager.enqueue(request)
            val intentFilter =
                    IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            // Registered as not exported, so only broadcasts the system or this app send can reach
            // it; the same receiver instance is registered on each click.
            ContextCompat.registerReceiver(this@UIDemoActivity, completeReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED)
        }

        // 查询下載結果
        private fun queryDownloadedFile(
                id: Long,
                downloadManager: DownloadManager
        ): File? {
            // Filters by the single id and reads COLUMN_LOCAL_URI from the first row; it returns
            // null when the cursor has no rows.
            val query = DownloadManager.Query()
            query.setFilterById(id)
            val cursor = downloadManager.query(query)
            if (cursor.moveToFirst()) {
                val fileUri: String =
                        cursor.getString(
                    cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)
                )
                // Uri.path is asserted non-null, so a local URI without a path throws a
                // NullPointerException here.
                return File(Uri.parse(fileUri).path!!)
            }
            return null
        }

        private inner class DownloadCompleteReceiver : BroadcastReceiver() {
            /**
             * EXTRA_DOWNLOAD_ID defaults to -1 when absent; for example, a broadcast for download
             * 42 while ours is 17 falls through with no action.
             */
            override fun onReceive(arg0: Context, intent: Intent) {
                val downLoadId =
                        intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
                if (downloadId == downLoadId) {
                    downloadedFile =
                            queryDownloadedFile(downLoadId, downloadManager)
                    // Installation starts only when the query found a row and the file exists on
                    // disk; only then is the cleanup receiver registered.
                    if (downloadedFile != null && downloadedFile!!.exists()) {
                        // 安装APK文件
                        installApk(downloadedFile!!)
                        // 注册广播接收器，监听安装包安装成功
                        registerReceiver(
                                cleanupReceiver,
                                IntentFilter(Intent.ACTION_INSTALL_PACKAGE)
                        )
                    }
                }
            }

            /**
             * Builds an ACTION_VIEW intent with a content URI under the authority packageName plus
             * ".fileprovider". getUriForFile throws IllegalArgumentException when no provider
             * matches that authority or the file lies outside its configured paths.
             */
            private fun installApk(file: File) {
                val intent = Intent()
                // FLAG_GRANT_READ_URI_PERMISSION lets the installer read the content URI, and
                // FLAG_ACTIVITY_NEW_TASK permits starting the activity from receiver code.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.action = Intent.ACTION_VIEW
                intent.setDataAndType(
                        FileProvider.getUriForFile(this@UIDemoActivity, packageName + ".fileprovider", file),
                        "application/vnd.android.package-archive"
                )
                startActivity(intent)
            }
        }

        private inner class DownloadCleanupReceiver : BroadcastReceiver() {
            /**
             * Deletes the APK recorded by the complete receiver, but only when that receiver set
             * downloadedFile and the file still exists.
             */
            override fun onReceive(context: Context, intent: Intent) {
                if (downloadedFile != null && downloadedFile!!.exists()) {
                    // 删除之前下载完成的APK文件
                    deleteFile(downloadedFile!!)
                    val apkPath = downloadedFile!!.absolutePath
                    "刪除檔案中:$apkPath"
                }
            }

            /**
             * The Boolean result of File.delete is not checked.
             */
            private fun deleteFile(file: File) {
                file.delete()
            }
        }

        /**
         * Assigned on the first click in startDownload; the complete receiver reads it when it
         * queries the download.
         */
        private lateinit var downloadManager: DownloadManager
        private lateinit var request: DownloadManager.Request
        /**
         * Stays 0 until the first enqueue, and the complete receiver compares incoming broadcast
         * ids against this value.
         */
        private var downloadId: Long = 0
        /**
         * Written by the complete receiver and read by both receivers; null until a matching
         * download has been queried.
         */
        private var downloadedFile: File? = null
        /**
         * Each receiver is created once per listener instance, so every registration reuses the
         * same object.
         */
        private val completeReceiver =
                DownloadCompleteReceiver()
        private val cleanupReceiver =
                DownloadCleanupReceiver()
    }
}
