package com.elrotor.candle.flash.light

import android.util.Log

/**
 * Writes a failure to the Android log as an error, tagged with the app's name.
 */
class ErrorReporter {
    fun execute(where: String, message: String?) {
        Log.e(MainActivity.appName, "${MainActivity.versionName} - $where: $message")
    }
}
