/*
 * Handles a back press for the notice web view: it steps back through the page history when it can
 * and reports whether it did.
 */
package unnamed;

import com.lorsaza.gphone.ap.wnd.SubsNoticeWebView;

public final class SubsNoticeBackHandler extends Checker {
    public final SubsNoticeWebView webView;

    public SubsNoticeBackHandler(final SubsNoticeWebView aWebView) {
        super();
        webView = aWebView;
    }

    @Override
    public final boolean check() {
        final SubsNoticeWebView wv = webView;
        boolean res = false;

        // Returns true only when a page was popped. false means the web view had no earlier page.
        if (wv.canGoBack()) {
            wv.goBack();
            res = true;
        }
        return res;
    }
}
