/*
 * Defers page initialisation of a SubsNoticeWebView until the anchor view is attached to a window,
 * then launches it once on a coroutine scope tied to that web view.
 */
package com.lorsaza.gphone.ap.wnd;

import android.view.View;

import unnamed.DeviceUtils;
import unnamed.PageInitAction;
import unnamed.ViewScopes;

import kotlinx.coroutines.CoroutineScopeKt;

public final class AttachListener implements View.OnAttachStateChangeListener {
    public final View anchor;
    public final SubsNoticeWebView webView;

    public AttachListener(View v, SubsNoticeWebView webView) {
        anchor = v;
        this.webView = webView;
    }

    @Override
    public final void onViewAttachedToWindow(View v) {
        // Unregisters itself first, so one listener starts the init coroutine at most once, even
        // if the view is detached and attached again.
        anchor.removeOnAttachStateChangeListener(this);
        final SubsNoticeWebView view = webView;
        DeviceUtils.launch(CoroutineScopeKt.CoroutineScope(ViewScopes.getOrCreateScope(view).getSource()), null, null, new PageInitAction(view, null), 3);
    }

    @Override
    public final void onViewDetachedFromWindow(View v) {

    }
}
