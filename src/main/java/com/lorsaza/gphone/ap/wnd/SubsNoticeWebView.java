/*
 * WebView for the subscription notice. It sets a transparent background, enables JavaScript and
 * pinch zoom without on-screen controls, and registers itself in liveViews. It starts page
 * initialisation on a coroutine scope tied to the view: at once if already attached, otherwise
 * through AttachListener once attached. A back-press callback, when set, is enabled only while the
 * page can go back. After each page finishes, a link to main_dark.css is injected whenever
 * isDarkTheme reports false.
 */
package com.lorsaza.gphone.ap.wnd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorsaza.gphone.base.widget.blNoLeakWebView;

import unnamed.BackPressCallback;
import unnamed.DeviceUtils;
import unnamed.PageInitAction;
import unnamed.ThemeAttrs2;
import unnamed.ViewScopes;

import kotlinx.coroutines.CoroutineScopeKt;

@SuppressLint("SetJavaScriptEnabled")
public final class SubsNoticeWebView extends blNoLeakWebView implements blNoLeakWebView.PageListener {
    public SubsNoticeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Colour 0 is fully transparent, so the page shows the background behind the view.
        setBackgroundColor(0);
        // Any settings failure is swallowed, and construction continues with the settings as they
        // stand.
        try {
            final WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
        } catch (Exception ignored) {}
        liveViews.add(this);

        // Either path starts the init coroutine once: directly here, or from the attach listener,
        // which removes itself after firing.
        if (isAttachedToWindow()) {
            DeviceUtils.launch(CoroutineScopeKt.CoroutineScope(ViewScopes.getOrCreateScope(this).getSource()), null, null, new PageInitAction(this, null), 3);
        } else {
            addOnAttachStateChangeListener(new AttachListener(this, this));
        }
    }

    public BackPressCallback backCallback;

    @Override
    public final void updateBackCallback() {
        if (null != backCallback) {
            backCallback.setEnabled(canGoBack());
        }
    }

    @Override
    public final void onPageStarted() {

    }

    @Override
    public final void onPageFinished(WebView view) {
        if (ThemeAttrs2.isDarkTheme(getContext())) {
            return;
        }
        // change page to dark theme
        final String js = "javascript:var ss=document.createElement('link');ss.type='text/css';" +
                "ss.rel='stylesheet';ss.href='file:///android_asset/main_dark.css';" +
                "document.getElementsByTagName('head')[0].appendChild(ss);";
        // If evaluateJavascript throws, the same javascript: URL is loaded instead.
        try {
            evaluateJavascript(js, null);
        } catch (Exception e) {
            loadUrl(js);
        }
    }
}
