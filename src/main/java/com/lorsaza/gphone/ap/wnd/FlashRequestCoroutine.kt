/*
 * Switches to the default coroutine context and runs the flash loop, passing the application
 * instance cast to CoreApp.
 */
package com.lorsaza.gphone.ap.wnd

import com.lorsaza.gphone.ap.main.CoreApp
import kotlinx.coroutines.withContext
import unnamed.BaseApp
import unnamed.CoroutineContexts

internal suspend fun flashRequestCoroutine(flashRequest: ScreenFlashWnd.FlashState) {
    val random = CoreApp.random
    val app = BaseApp.getInstance() as CoreApp
    withContext(CoroutineContexts.defaultContext) {
        startFlashCoroutine(flashRequest, app)
    }
}
