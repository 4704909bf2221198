/*
 * An activity that shows an empty FrameLayout, calls the subclass's createPresenter, sets result
 * code 2 and finishes, all during onCreate. Its ResultHandler does the same finish when it gets a
 * message whose what is 100, after dropping any other queued 100 messages.
 */
package unnamed;

import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

/**
 * An Activity that sets its result and finishes itself.
 */
public abstract class BlockResultActivity extends blBaseGgFrgWnd {
    public ResultHandler uiHandler;

    @Override
    public final NativeAdHolder CreateAdManager() {
        // No ad manager is created for this activity.
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(2);
        setContentView(new FrameLayout(this));

        uiHandler = new ResultHandler(this);
        createPresenter();
        // The result is set again after createPresenter, so any result set while creating the
        // presenter is overwritten with 2 before finish().
        setResult(2);
        finish();
        SetBackPressToCloseWndDisabled(true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    public abstract ContentPresenter createPresenter();

    public static abstract class ContentPresenter extends BaseTimerFragment {

    }

    public static final class ResultHandler extends HandlerUtils.WeakActivityHandler {

        @Override
        public final void onTaskMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    final BlockResultActivity activity = (BlockResultActivity) getActivity();
                    // The activity can be gone when the message arrives; in that case the message
                    // is ignored.
                    if (activity != null) {
                        if (activity.uiHandler != null) {
                            activity.uiHandler.removeMessages(100);
                        }
                        activity.setResult(2);
                        activity.finish();
                    }
                    break;
            }
        }

        public ResultHandler(FragmentActivity activity) {
            super(activity);
        }
    }
}
