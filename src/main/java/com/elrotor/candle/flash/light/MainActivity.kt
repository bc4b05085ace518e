/*
 * Shows an animated candle and uses the camera flash as a torch, switched by a button, a tap or a
 * long press on the candle. onCreate fills the companion's shared values, counts launches in
 * preferences, wires the listeners and then calls candleOn, so the torch starts lit. candleOn and
 * candleOff each swap the animation, record the "candleon" flag that the button reads to choose
 * its next action, and open or release the camera. Exceptions in these steps go to ErrorReporter
 * rather than propagating. onDestroy releases any camera still held.
 */
package com.elrotor.candle.flash.light

import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.AnimationDrawable
import android.hardware.Camera
import android.os.Bundle
import android.os.Vibrator
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.Toast
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

class MainActivity : AppCompatActivity() {
    lateinit var adView : AdView

    companion object {
        /**
         * These are assigned in onCreate, so reading them before onCreate has run throws because
         * they are lateinit.
         */
        lateinit var instance: MainActivity
        lateinit var pref: SharedPreferences
        var appPackageName = ""
            private set
        var appName = ""
            private set
        var versionName = ""
            private set
    }

    private lateinit var candleView: ImageView
    private lateinit var frameAnimation: AnimationDrawable

    /**
     * This is null while the torch is off, so candleOff and onDestroy test it before use.
     */
    private var camera: Camera? = null
    private lateinit var cameraParameters: Camera.Parameters

    private var screenWidth = 480

    private lateinit var onOffButton: ImageView

    private val errorReporter = ErrorReporter()

    fun candleOn() {
        try {
            (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(200)
            candleView.setBackgroundResource(R.drawable.animation_list1)
            frameAnimation = candleView.background as AnimationDrawable
            frameAnimation.start()
            pref.edit().putBoolean("candleon", true).apply()
            onOffButton.setImageResource(R.drawable.on)
            // The argument-less open returns null when there is no back-facing camera. The !!
            // below then throws into the catch after the animation and flag have already been
            // switched on.
            camera = Camera.open()
            cameraParameters = camera!!.parameters
            // Torch mode only takes effect once the parameters are written back and the preview is
            // started.
            cameraParameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            camera!!.parameters = cameraParameters
            camera!!.startPreview()
        } catch (ex: Exception) {
            errorReporter.execute("MainActivity - candleOn", ex.localizedMessage)
        }
    }

    fun candleOff() {
        try {
            candleView.setBackgroundResource(R.drawable.animation_list3)
            frameAnimation = candleView.background as AnimationDrawable
            frameAnimation.start()
            pref.edit().putBoolean("candleon", false).apply()
            onOffButton.setImageResource(R.drawable.off)
            // The guard lets candleOff run when no camera is open, for example on repeated taps on
            // the candle.
            if (camera != null) {
                camera!!.stopPreview()
                camera!!.release()
                camera = null
            }
        } catch (ex: Exception) {
            errorReporter.execute("MainActivity - candleOff", ex.localizedMessage)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        try {
            setContentView(R.layout.activity_main)

            MobileAds.initialize(this, resources.getString(R.string.admob_appid))

            instance = this
            appPackageName = packageName
            appName = resources.getString(R.string.app_name)
            versionName = packageManager.getPackageInfo(packageName, 0).versionName

            pref = getSharedPreferences(packageName, Context.MODE_PRIVATE)
            // The count grows by one on each launch, so a stored 0 becomes 1 on the first launch.
            var appcount = pref.getInt("viewcount", 0)
            pref.edit().putInt("viewcount", ++appcount).apply()
            pref.edit().putBoolean("candleon", true).apply()

            val metrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(metrics)
            screenWidth = metrics.widthPixels

            /**
             * Initialize on/off button
             */
            onOffButton = findViewById(R.id.onoff)
            onOffButton.setOnClickListener {
                // With a default of true, a missing flag counts as on, so the first press turns
                // the candle off.
                if (pref.getBoolean("candleon", true))
                    candleOff()
                else
                    candleOn()
            }

            /**
             * Initialize candle
             */
            candleView = findViewById(R.id.candleAnimation)
            candleView.setBackgroundResource(R.drawable.animation_list1)
            frameAnimation = candleView.background as AnimationDrawable
            frameAnimation.start()
            // A tap only ever turns the candle off and a long press only turns it on, unlike the
            // button, which toggles.
            candleView.setOnClickListener {
                candleOff()
            }

            candleView.setOnLongClickListener {
                candleOn()
                // Returning true consumes the long press so the click listener does not also fire.
                true
            }

            candleOn()

            // Hints appear during the first 25 launches, so a count of 25 still shows them and 26
            // does not.
            if (pref.getInt("viewcount", 1) <= 25) {
                Toast.makeText(this, "To turn OFF candle click/tap on Candle or presss on/off button.", Toast.LENGTH_LONG).show()
                Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
                Toast.makeText(this, "To turn ON candle long click on Candle or presss on/off button.", Toast.LENGTH_LONG).show()
            }

            adView = findViewById(R.id.adView)
            adView.loadAd(AdRequest.Builder().build())

            BackgroundTask().execute("")

        } catch (ex: Exception) {
            // Any exception skips every later setup step, such as loading the ad, instead of
            // crashing the activity.
            errorReporter.execute("MainActivity - onCreate", ex.localizedMessage)
        }
    }

    override fun onDestroy() {
        // This releases the camera only if candleOff has not already released it and cleared the
        // field.
        camera?.release()
        super.onDestroy()
    }
}
