/*
 * Back check for a helper's web view: when the history allows, check goes back one page and
 * returns true, otherwise it returns false and leaves the web view unchanged.
 */
package unnamed;

import com.lorsaza.gphone.base.wnd.blAboutWndHelper;

public final class WebGoBackHandler extends Checker {
    public final blAboutWndHelper helper;
    public WebGoBackHandler(blAboutWndHelper outer) {
        super();
        this.helper = outer;
    }
    @Override
    public final boolean check() {
        if (helper.webView.canGoBack()) {
            helper.webView.goBack();
            return true;
        }
        return false;
    }
}
