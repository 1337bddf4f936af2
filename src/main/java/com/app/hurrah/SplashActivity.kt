/*
 * Shows a splash screen for three seconds, then opens login, a pager or the main screen depending
 * on stored preferences. setViews lets the window draw past the screen limits and logs the
 * Facebook SDK build if that library is present. setValues queues the delayed routing on a
 * Handler, and onDestroy clears that queue so leaving early opens nothing. onResume applies a
 * Danish or English locale from the device language.
 */
package com.app.hurrah

import android.content.Intent
import android.os.Handler
import android.view.View
import android.view.WindowManager
import com.app.hurrah.datamanager.GetUserData
import com.app.hurrah.utilities.Logger
import com.app.hurrah.utilities.UIUtils
import java.util.Locale

class SplashActivity : ParentActivity() {

    internal lateinit var lan: String
    internal lateinit var profile: String
    /**
     * Posts the delayed routing task; the same instance must be the one cleared in onDestroy.
     */
    private val handler = Handler()

    override fun getLayoutRes(): Int {
        return R.layout.activity_splash
    }

    override fun setViews() {

        // let the window extend outside the screen limits
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )

        getFacebookSDKVersion()
    }

    override fun setActions() {

    }

    override fun setValues() {


        // Preferences are read only when the 3000 ms delay ends, not when the screen is set up.
        handler.postDelayed({
            // Check if logged in
            val isLogged = UIUtils.getSharedPreferencesBoolean(
                this@SplashActivity,
                "isLoggedIN"
            )
            Logger.debug("isLogged $isLogged")
            UIUtils.setSharedPreferencesString(this, "mArraySelected", "")

            profile = GetUserData.getUserProfile(this@SplashActivity)

            if (isLogged) {
                // When logged in and "isFirstTime" is false, the pager opens; otherwise a profile
                // of exactly "1" opens MainActivity with extra "profile" false, and any other
                // value sets it true.
                if (!UIUtils.getSharedPreferencesBoolean(this@SplashActivity, "isFirstTime")) {
                    startActivity(
                        Intent(
                            this@SplashActivity,
                            ViewPagerActivity::class.java
                        )
                    )
                } else if (profile.equals("1")) {
                    startActivity(
                        Intent(
                            this@SplashActivity, MainActivity::class.java
                        ).putExtra("profile", false)
                    )
                } else {
                    startActivity(
                        Intent(
                            this@SplashActivity, MainActivity::class.java
                        ).putExtra("profile", true)
                    )
                }

            } else {

                startActivity(
                    Intent(
                        this@SplashActivity,
                        ActivityLogin::class.java
                    )
                )
            }
            // Finishing the splash means back navigation from the next screen does not return
            // here.
            finish()

        }, 3000)


    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so a device language change is picked up when the user comes back.
        lan = Locale.getDefault().language
        if (lan.equals("da", ignoreCase = true)) {
            UIUtils.setLocale(this, "da")
        } else {
            UIUtils.setLocale(this, "eng")
        }
    }

    override fun onDestroy() {
        // left before the delay ended: the next screen is not opened
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onClick(v: View?) {

    }

    /**
     * to getting facebook sdk version
     *
     * @return the Facebook SDK build version, or null if it is not available
     */
    private fun getFacebookSDKVersion(): String? {
        var sdkVersion: String? = null
        val classLoader = javaClass.classLoader
        try {
            // Looked up by name at runtime, so a missing Facebook SDK raises
            // ClassNotFoundException, which is caught, and the method returns null.
            val c = classLoader
                .loadClass("com.facebook.FacebookSdkVersion")

            // get(null) reads a static field, so no instance is needed.
            sdkVersion = c.getField("BUILD").get(null)!!.toString()
            Logger.debug("sdkVersion $sdkVersion")
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchFieldException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalAccessException) {
        }

        return sdkVersion
    }
}
