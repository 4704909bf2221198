package unnamed;

import com.lorsaza.gphone.ap.wnd.SubsNoticeWebView;
import com.lorsaza.gphone.aprofile.R;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/**
 * The block that SubsNoticeWebView launches in its view scope once attached: loads the
 * subscription notice page, with the assets as base so the page's styles resolve.
 */
public final class PageInitAction implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final SubsNoticeWebView view;

    public PageInitAction(SubsNoticeWebView view, Continuation<?> completion) {
        this.view = view;
    }

    @Override
    public final Object invoke(CoroutineScope scope, Continuation<? super Unit> completion) {
        view.loadDataWithBaseURL("file:///android_asset/", view.getContext().getString(R.string.subs_notice),
                "text/html", "utf-8", null);
        return Unit.INSTANCE;
    }
}
