/*
 * Returns true at once when WebViewSupport.webViewReady, read under that class's lock, is TRUE;
 * otherwise it returns the result of initWebView(context, false).
 */
package unnamed;

import android.content.Context;

public final class BillingCheck {
	public static boolean isPremium(Context context) {
		final Boolean val;
		synchronized (WebViewSupport.class) {
			val = WebViewSupport.webViewReady;
		}
		return ObjectUtils.areEqual(val, Boolean.TRUE) ? true : WebViewSupport.WebViewInit.initWebView(context, false);
	}
}
