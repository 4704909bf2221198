/*
 * Function that compares a flash state's key with the stored keyword: on a match it stops the
 * state, otherwise it resumes it.
 */
package com.lorsaza.gphone.ap.wnd;

import unnamed.Lambda;
import unnamed.ObjectUtils;
import unnamed.Transform;

public final class ScreenFlashEqualsCheck extends Lambda implements Transform {
    public final String keyword;

    public ScreenFlashEqualsCheck(String keyword) {
        super(1);
        this.keyword = keyword;
    }

    @Override
    public final Object apply(Object p1) {
        ScreenFlashWnd.FlashState state = (ScreenFlashWnd.FlashState) p1;
        boolean kill = ObjectUtils.areEqual(state.flashKey, keyword);
        if (kill) {
            state.stop();
        } else {
            state.resume();
        }
        // Returns the match as a boxed Boolean, so callers can tell which states were stopped.
        return kill;
    }
}
