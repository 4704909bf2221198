/*
 * Function that stops any flash state passed to it and always returns Boolean.TRUE, whatever the
 * state's key.
 */
package com.lorsaza.gphone.ap.wnd;

import unnamed.Lambda;
import unnamed.Transform;

public final class ScreenFlashAction extends Lambda implements Transform {
    /**
     * Shared stateless instance built with arity 1.
     */
    public static final ScreenFlashAction INSTANCE = new ScreenFlashAction(1);

    public ScreenFlashAction(int arity) {
        super(arity);
    }

    @Override
    public final Object apply(Object p1) {
        ScreenFlashWnd.FlashState state = (ScreenFlashWnd.FlashState) p1;
        state.stop();
        return Boolean.TRUE;
    }
}
