/*
 * Extension helpers that apply window flags, orientation locks and toasts to an Activity. Each one
 * acts on the receiver's window or resources at call time and keeps no state.
 */
package app.util2

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity

fun AppCompatActivity.hideSupportActionBar() {
    supportActionBar?.hide()
}

/**
 * Landscape switches the window to full screen, while portrait or any other orientation forces it
 * out of full screen. The opposite flag is cleared first, so both are never set together.
 */
fun Activity.toggleImmersiveFlags() {
    if (isLandscape){
        window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }else{
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
    }
}

private val Activity.isLandscape: Boolean
get() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

fun AppCompatActivity.keepScreenOn() {
    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
}

/**
 * LOCKED keeps the current rotation; UNSPECIFIED returns the choice to the system.
 */
fun Activity.setOrientationLocked(locked: Boolean) {
    requestedOrientation = if (locked) {
        ActivityInfo.SCREEN_ORIENTATION_LOCKED
    } else {
        ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}

fun Activity.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
