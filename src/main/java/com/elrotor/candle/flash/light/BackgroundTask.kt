package com.elrotor.candle.flash.light

import android.os.AsyncTask
import android.util.Log

/**
 * Start-up task: off the main thread, writes the launch with the app's package, version and launch
 * count to the Android log.
 */
class BackgroundTask : AsyncTask<String, Void, Unit>() {
    override fun doInBackground(vararg params: String?) {
        Log.i(MainActivity.appName, "${MainActivity.appPackageName} ${MainActivity.versionName} - launch " +
                MainActivity.pref.getInt("viewcount", 0))
    }
}
