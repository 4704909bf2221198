package com.lorsaza.gphone.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * A WebView that reports page events to a PageListener (itself when it implements one) and, once
 * destroyed, drops its client and listener so it holds no window.
 */
public class blNoLeakWebView extends WebView {
	/**
	 * Told when a page starts, fails and finishes.
	 */
	public interface PageListener {
		void onPageStarted();

		default void onReceivedError() {
		}

		void onPageFinished(WebView view);
	}

	/**
	 * Web views still alive. Held weakly, so a view that is never destroyed is not kept by it.
	 */
	public static final Set<WebView> liveViews = Collections.newSetFromMap(new WeakHashMap<WebView, Boolean>());

	public PageListener pageListener;

	public blNoLeakWebView(Context context) {
		super(context);
		init();
	}

	public blNoLeakWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (this instanceof PageListener) {
			pageListener = (PageListener) this;
		}
		setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (null != pageListener) {
					pageListener.onPageStarted();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				updateBackCallback();
				if (null != pageListener) {
					pageListener.onPageFinished(view);
				}
			}

			@Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				// Only a failure of the page itself counts, not of one of its resources.
				if (request.isForMainFrame() && null != pageListener) {
					pageListener.onReceivedError();
				}
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				super.doUpdateVisitedHistory(view, url, isReload);
				updateBackCallback();
			}
		});
	}

	/**
	 * Called whenever the page history changes, so Back handling can follow canGoBack().
	 */
	public void updateBackCallback() {
	}

	@Override
	public void destroy() {
		liveViews.remove(this);
		pageListener = null;
		setWebViewClient(new WebViewClient());
		super.destroy();
	}
}
