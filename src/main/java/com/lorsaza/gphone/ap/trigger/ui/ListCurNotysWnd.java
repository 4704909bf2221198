/*
 * A headless NotificationsLoader fragment, found or added under a fixed tag, fetches the active
 * notifications and writes the formatted text into the hosting window's TextView. When the window
 * is recreated, the existing loader is found by its tag and told to repaint, so its stored result
 * fills the new TextView. The loader keeps its result in its own fields and looks up the current
 * activity each time it paints.
 */
package com.lorsaza.gphone.ap.trigger.ui;

import android.app.Notification;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lorsaza.gphone.ap.srvc.NotyListenerSrvc;
import com.lorsaza.gphone.ap.util.SimpleStatusBarNotification;
import com.lorsaza.gphone.aprofile.R;

import unnamed.ActivityDispatcher;
import unnamed.AppBaseWnd;
import unnamed.AdVisibilityController;
import unnamed.AppHelpers;
import unnamed.AppUtils;
import unnamed.NativeAdHolder;
import unnamed.BaseAsyncTask;
import unnamed.InterstitialManager;
import unnamed.PackageUtils;

/**
 * Shows the app label and title of each active notification as one scrollable text, filled by the
 * NotificationsLoader fragment.
 */
public final class ListCurNotysWnd extends AppBaseWnd implements InterstitialManager.Listener {

	public static final int DEFAULT_INDEX = 0;

	public TextView text;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.list_cur_notys_wnd);
		SetSupportActionBar(R.id.toolbar_top);

		text = (TextView) getView(R.id.text);
		// The loader is found or created only when IsWndInvalid returns false.
		if (!IsWndInvalid()) {
			// headless fragment that loads the active notifications
			final FragmentManager fm = getSupportFragmentManager();
			final Fragment fragment = fm.findFragmentByTag("com.lorsaza.gphone.ap.trigger.ui.ListCurNotysWnd$NotificationsLoader");
			if (fragment == null) {
				final NotificationsLoader df = new NotificationsLoader();
				final FragmentTransaction ft = fm.beginTransaction();
				// Container id 0 adds the fragment without a view, and the commit goes through
				// AppHelpers allowing state loss.
				ft.add(0, df, "com.lorsaza.gphone.ap.trigger.ui.ListCurNotysWnd$NotificationsLoader");
				AppHelpers.commitAllowingStateLossSafely(this, ft);
			} else {
				((NotificationsLoader) fragment).updateView();
			}
		}
	}

	@Override
	public final void onDestroy() {
		ActivityDispatcher.getInstance().removeListener(this);
		super.onDestroy();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
		if (GetResumeFragmentsCalledCount() == 1) {
			showAd("/Ad/ListCurNotys");
			ActivityDispatcher.postWithDelay(this);
		}
	}

	@Override
	public final void onStateChanged(boolean bind) {
		if (bind) {
			ActivityDispatcher.getInstance().listeners.add(this);
		}
	}

	@Override
	public final NativeAdHolder CreateAdManager() {
		return new AdVisibilityController();
	}

	@Override
	public final String getAdUnitId() {
		return "/ListCurNotys";
	}

	@Override
	public final void onClosed() {
	}

	public static class NotificationsLoader extends BaseAsyncTask<Void, Void, SimpleStatusBarNotification[]> {
		public static final int DEFAULT_INDEX = 0;
		public SimpleStatusBarNotification[] notifications;
		public boolean hasData;

		@Override
		public final SimpleStatusBarNotification[] runTask(Void... params) {
			// Returns null when not attached to a ListCurNotysWnd; onTaskResult then shows not_avail.
			final FragmentActivity activity = getActivity();
			final ListCurNotysWnd owner = activity instanceof ListCurNotysWnd ? (ListCurNotysWnd) activity : null;
			if (owner == null) {
				return null;
			}
			return NotyListenerSrvc.listActiveNotifications();
		}

		@Override
		public final void onTaskResult(SimpleStatusBarNotification[] result) {
			// hasData is set even when the result is null; updateView then still shows not_avail.
			hasData = true;
			notifications = result;
			updateView();
		}

		@Override
		public final void onTaskStart() {
			// Clears the previous result so the text reads not_avail while loading.
			hasData = false;
			notifications = null;
			updateView();
		}

		public final void updateView() {
			final FragmentActivity activity = getActivity();
			// Resolves the owner on each call, so the text goes to whichever ListCurNotysWnd is
			// attached now; when detached, nothing is drawn.
			final ListCurNotysWnd owner = activity instanceof ListCurNotysWnd ? (ListCurNotysWnd) activity : null;
			if (owner == null) {
				return;
			}
			final TextView view = owner.text;
			if (!hasData || notifications == null) {
				view.setText(R.string.not_avail);
				return;
			}

			view.setMovementMethod(ScrollingMovementMethod.getInstance());
			final StringBuilder sb = new StringBuilder();
			for (SimpleStatusBarNotification noty : notifications) {
				// Entries are separated by an extra newline. Example: A with title "Hi", then B
				// with no title, gives the lines "A" (quoted), Hi, an empty line, then "B"
				// (quoted) with a trailing newline.
				if (sb.length() != 0) {
					sb.append('\n');
				}
				String pkgName = noty.packageName;
				if (pkgName == null) {
					// A null package name is labelled as the "android" package.
					pkgName = "android";
				}
				sb.append('"');
				sb.append(PackageUtils.getAppLabel(owner, pkgName));
				sb.append("\"\n");

				// A null title becomes "", and either way only the quoted label line is written
				// for that entry.
				String title = AppUtils.getExtraText(noty, Notification.EXTRA_TITLE);
				if (title == null) {
					title = "";
				}
				if (!TextUtils.isEmpty(title)) {
					sb.append(title);
					sb.append('\n');
				}
			}
			view.setText(sb.toString());
		}

		@Override
		public final void setupTask() {
			final Void[] params = new Void[0];
			// Starts the task on AsyncTask.THREAD_POOL_EXECUTOR with an empty parameter array.
			task.worker.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
	}
}
