/*
 * Drives MainActivity through Robolectric and checks its visible and recorded effects: the saved
 * launch count and candle state, the candle animation and button images, the vibration, the camera
 * torch, toasts and log lines. Each test builds a fresh activity with launch(), which runs it
 * through to a resumed, visible state, then reads results back through the helpers below. Async
 * tasks are made to run inline before every test, so BackgroundTask's info line is already logged
 * when launch returns. A camera shadow that throws from its preview calls shows that failures
 * become error log lines and the app keeps running.
 */
package com.elrotor.candle.flash.light

import android.graphics.drawable.*
import android.hardware.Camera
import android.os.Vibrator
import android.util.Log
import android.view.View
import android.widget.ImageView
import org.junit.Assert.*
import org.junit.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers.getField

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun lit() = MainActivity.pref.getBoolean("candleon", false)
    /**
     * Reads the activity's private camera field by reflection.
     */
    private fun camera(a: MainActivity) = getField<Camera>(a, "camera")
    private fun resId(d: Drawable) = shadowOf(d).createdFromResId
    /**
     * Keeps only messages under this tag with the given priority, in the order they were logged.
     */
    private fun logs(type: Int) = ShadowLog.getLogsForTag("Candle Flash Light").filter { it.type == type }.map { it.msg }

    @Before fun runTasksInPlace() = ShadowPausedAsyncTask.overrideExecutor(Runnable::run)

    @Test fun launchLightsCandleAndTorch() {
        val a = launch()
        assertEquals(1, MainActivity.pref.getInt("viewcount", 0))
        assertTrue(lit())
        val candle = a.findViewById<View>(R.id.candleAnimation).background
        assertEquals(R.drawable.animation_list1, resId(candle))
        assertTrue((candle as AnimationDrawable).isRunning)
        assertEquals(R.drawable.on, resId(a.findViewById<ImageView>(R.id.onoff).drawable))
        assertEquals(200L, shadowOf(a.getSystemService(Vibrator::class.java)).milliseconds)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(a).parameters.flashMode)
        assertTrue(shadowOf(camera(a)).isPreviewing)
        assertTrue(logs(Log.ERROR).isEmpty())
    }

    @Test fun destroyReleasesTheCamera() {
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        val torch = shadowOf(camera(c.get()))
        c.destroy()
        assertTrue(torch.isReleased)
    }

    @Test fun hintsOnTheFirst25Launches() {
        // Seeds the count at 24, so this launch becomes the 25th and shows three hints, while the
        // 26th launch adds none and the total stays at 3.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.elrotor.candle.flash.light", 0).edit().putInt("viewcount", 24).commit()
        launch()
        assertEquals(3, ShadowToast.shownToastCount())
        launch()
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test fun buttonTogglesCandle() {
        val a = launch()
        val button = a.findViewById<ImageView>(R.id.onoff)
        val torch = shadowOf(camera(a))
        button.performClick()
        assertFalse(lit())
        assertFalse(torch.isPreviewing)
        assertTrue(torch.isReleased)
        assertEquals(R.drawable.off, resId(button.drawable))
        assertEquals(R.drawable.animation_list3, resId(a.findViewById<View>(R.id.candleAnimation).background))
        button.performClick()
        assertTrue(lit())
        // Reads the camera field again instead of reusing torch, because the earlier camera was
        // already shown to be released.
        assertTrue(shadowOf(camera(a)).isPreviewing)
    }

    @Test fun tapPutsOutAndLongPressLights() {
        val candle = launch().findViewById<View>(R.id.candleAnimation)
        candle.performClick()
        assertFalse(lit())
        // performLongClick returns true only when the long press was handled.
        assertTrue(candle.performLongClick())
        assertTrue(lit())
    }

    @Implements(Camera::class)
    class BrokenCamera : ShadowCamera() {
        @Implementation override fun startPreview(): Unit = throw RuntimeException("camera busy")
        @Implementation override fun stopPreview(): Unit = throw RuntimeException("camera busy")
    }

    /**
     * The launch fails in candleOn and the click fails in candleOff, which gives exactly two error
     * lines in the form "version - where: message".
     */
    @Test @Config(shadows = [BrokenCamera::class]) fun failuresAreReportedAndTheAppGoesOn() {
        launch().findViewById<View>(R.id.onoff).performClick()
        assertFalse(lit())
        val errors = logs(Log.ERROR)
        assertEquals("1.0 - MainActivity - candleOn: camera busy", errors[0])
        assertEquals("1.0 - MainActivity - candleOff: camera busy", errors[1])
        assertEquals(2, errors.size)
    }

    @Test fun eachLaunchStartsTheBackgroundTask() {
        launch()
        launch()
        // The count carries over from the first launch to the second within the test, so the lines
        // read launch 1 and then launch 2.
        assertEquals(listOf(1, 2).map { "com.elrotor.candle.flash.light 1.0 - launch $it" }, logs(Log.INFO))
    }
}
