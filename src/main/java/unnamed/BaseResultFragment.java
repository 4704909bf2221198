/*
 * Base fragment that holds back activity results until it resumes. onActivityResult stores the
 * request code, result code and intent, and onResume hands them to onFragmentResult and then
 * resets them. While attached, it keeps an observer on the host activity's lifecycle that is
 * dropped at the first pause or when the activity is destroyed. It also calls hook methods from
 * onCreate and onStop and offers helpers for typed view lookup and for removing itself.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

public abstract class BaseResultFragment extends Fragment {
    /**
     * -1 means no result is waiting. A second result that arrives before resume overwrites the
     * first.
     */
    public int pendingRequestCode = -1;
    public int pendingResultCode;
    public Intent pendingIntent;
    public LifecycleObserver lifecycleObserver;

    /**
     * A missing view throws NullPointerException here. The cast is unchecked, so a view of another
     * type fails with ClassCastException at the caller's assignment.
     */
    public final <E extends View> E requireViewById(int id) {
        View view = ViewFinder.findView(getView(), id);
        if (view != null) {
            return (E) view;
        } else {
            throw new NullPointerException();
        }
    }

    /**
     * Looks up this fragment's own tag in the activity's support fragment manager, so it finds
     * only fragments added to the activity directly. commitNow applies the removal synchronously,
     * and it is skipped when DeviceUtils2.isWndInvalid reports true for the activity.
     */
    public final void removeFragmentByTag() {
        FragmentActivity activity = requireActivity();
        String tag = getTag();
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        Fragment findFragmentByTag = supportFragmentManager.findFragmentByTag(tag);
        if (findFragmentByTag != null) {
            FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();
            beginTransaction.remove(findFragmentByTag);
            if (!DeviceUtils2.isWndInvalid(activity)) {
                try {
                    beginTransaction.commitNow();
                } catch (Throwable th) {
                }
            }
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        LifecycleOwner lifecycleOwner = getActivity();
        // getActivity is null when detached; the instanceof test then fails and no observer is
        // registered.
        if (lifecycleOwner instanceof LifecycleOwner) {

            lifecycleObserver = new DefaultLifecycleObserver() {

                @Override
                public final void onCreate(LifecycleOwner lifecycleOwner) {
                }

                @Override
                public final void onStart(LifecycleOwner lifecycleOwner) {
                }

                @Override
                public final void onResume(LifecycleOwner lifecycleOwner) {
                }

                @Override
                public final void onPause(LifecycleOwner lifecycleOwner) {
                }

                @Override
                public final void onStop(LifecycleOwner lifecycleOwner) {
                }

                @Override
                public final void onDestroy(LifecycleOwner lifecycleOwner) {
                    // Removes itself and clears the field, so onPause later finds null and does
                    // not remove it again.
                    if (lifecycleObserver != null) {
                        lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
                        lifecycleObserver = null;
                    }

                    if (lifecycleOwner instanceof Activity) {
                        Activity s = (Activity) lifecycleOwner;
                    }

                }
            };


        } else {
            return;
        }

        lifecycleOwner.getLifecycle().addObserver(lifecycleObserver);
    }

    @Override
    public void onResume() {
        // The result is delivered before super.onResume and only once: the request code goes back
        // to -1 and the intent is released.
        if (pendingRequestCode != -1) {
            onFragmentResult(pendingRequestCode, pendingResultCode, pendingIntent);
            pendingRequestCode = -1;
            pendingIntent = null;
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // The observer added in onAttach is removed at the first pause, so later lifecycle events
        // go unobserved until the next attach.
        if (lifecycleObserver != null) {
            LifecycleOwner lifecycleOwner = getActivity();
            if (lifecycleOwner instanceof LifecycleOwner) {
                lifecycleOwner.getLifecycle().removeObserver(lifecycleObserver);
            }

            lifecycleObserver = null;
        }
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        pendingRequestCode = requestCode;
        pendingResultCode = resultCode;
        pendingIntent = data;
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onFragmentResult(int requestCode, int resultCode, Intent data) {}

    /** Set by a subclass once it has stopped; initialize clears it. */
    public boolean stopped;

    public final FragmentActivity getHostActivity() {
        return getActivity();
    }

    public final Context getHostContext() {
        return getContext();
    }

    /** Clears the stopped flag; a subclass calls it when it starts over. */
    public void initialize() {
        stopped = false;
    }

    /** Called from onCreate with its saved state. */
    public void onCreate2(Bundle savedInstanceState) {
    }

    /** Called from onStop. */
    public void onStopped() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        // super runs first, so the hook sees a fragment that has finished the framework's create
        // step; onStop likewise calls onStopped after super.onStop.
        super.onCreate(bundle);
        onCreate2(bundle);
    }

    @Override
    public void onStop() {
        super.onStop();
        onStopped();
    }
}
