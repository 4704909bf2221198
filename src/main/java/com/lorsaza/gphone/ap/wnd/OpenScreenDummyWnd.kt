/*
 * Activity that, once created, lets its window show over the lock screen and turn the screen on,
 * keeps the screen on, then closes itself after 200 milliseconds. The window setup and the timed
 * finish run in one coroutine on the lifecycle scope, so both are cancelled if the activity is
 * destroyed first.
 */
package com.lorsaza.gphone.ap.wnd

import android.os.Build
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AdActivityBase
import unnamed.WindowFlags

class OpenScreenDummyWnd : AdActivityBase() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleScope.launch {
            // From O_MR1 on, showing over the lock screen and turning the screen on go through
            // WindowFlags; older releases get both as window flags instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                WindowFlags.showOverLockForOpen(this@OpenScreenDummyWnd)
                WindowFlags.turnOnScreenForOpen(this@OpenScreenDummyWnd)
                // The keep-screen-on and allow-lock flags are added on both branches; only the
                // lock screen and wake behaviour depends on the release.
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                        or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
            }
            // Short delay before closing
            delay(200)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object {
        const val INITIAL_VALUE = 0
    }
}
