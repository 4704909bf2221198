/*
 * Steps repeatedly through a flash pattern, launching ScreenFlashWnd with a colour for each frame
 * and pausing for the frame's value in milliseconds. Frame state lives in the shared FlashState,
 * whose index advances on each pass and wraps around. The loop ends once its started flag is
 * cleared, and stop calls go through FlashLauncher on the main context.
 */
package com.lorsaza.gphone.ap.wnd

import android.content.Intent
import com.lorsaza.gphone.ap.main.CoreApp
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import unnamed.CoroutineContexts
import unnamed.UnitValue

internal suspend fun startFlashCoroutine(
    flashRequest: ScreenFlashWnd.FlashState,
    app: CoreApp
) {
    while (true) {
        val frames = flashRequest.frames
        // The index moves before the frame is read and wraps; with 4 frames and index 3, the next
        // index is 0, so the pattern repeats.
        flashRequest.frameIndex = (flashRequest.frameIndex + 1) % frames.size
        val frameInt = frames[flashRequest.frameIndex] as Int
        // A negative frame value ends the pattern
        if (frameInt < 0) {
            withContext(CoroutineContexts.mainContext) {
                flashRequest.stop()
                ScreenFlashWnd.FlashLauncher.stopFlash(app, flashRequest.flashKey)
            }
        } else {
            // Even indices show the request colour and odd ones colour 0; index 2 shows the
            // colour, index 3 shows 0.
            val trueForBlack = flashRequest.frameIndex % 2 == 0
            withContext(CoroutineContexts.mainContext) {
                if (trueForBlack) {
                    if (flashRequest.active) {
                        // Suspend until the stored continuation is resumed
                        suspendCancellableCoroutine<UnitValue> { cont ->
                            flashRequest.continuation = cont
                        }
                    }
                }
                val c = if (trueForBlack) flashRequest.color else 0
                // When no flashes remain, this request stops instead of launching another frame.
                val eq0 = ScreenFlashWnd.flashes.isEmpty()
                if (eq0) {
                    flashRequest.stop()
                    ScreenFlashWnd.FlashLauncher.stopFlash(app, flashRequest.flashKey)
                } else {
                    val intent = Intent(app, ScreenFlashWnd::class.java)
                    intent.putExtra("m", 3)
                    intent.putExtra("c", c)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    app.startActivity(intent)
                    if (flashRequest.started.get()) {
                        delay(frameInt.toLong())
                    }
                }
            }
        }
        if (!flashRequest.started.get()) {
            break
        }
    }
}
