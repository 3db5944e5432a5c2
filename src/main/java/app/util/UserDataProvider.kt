/*
 * Returns the UserProfile kept in SettingsStore.UserInfoPrefs; @JvmStatic lets Java call it
 * without INSTANCE.
 */
package app.util

import android.content.Context
import com.tortafen.model.UserProfile

object UserDataProvider {
    @JvmStatic
    fun getFbUserData2(context: Context): UserProfile
    {
        val userProfile = SettingsStore.UserInfoPrefs.getFacebookMember(context)
        return userProfile
    }
    private val TAG = UserDataProvider::class.java.simpleName
}
