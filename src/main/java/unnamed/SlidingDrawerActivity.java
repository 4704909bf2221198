/*
 * Abstract drawer activity that tints icons with the accent color, handles the drawer menu's
 * preference, share, more-apps and help items, and schedules a one-time task on the second
 * fragment resume. The menu is inflated in populateMenu and its clicks arrive in
 * onMenuItemClicked, both overrides of base-class hooks.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.app.ActivityCompat;

import com.lorsaza.gphone.ap.wnd.AboutWnd;
import com.lorsaza.gphone.ap.wnd.PrefWnd;
import com.lorsaza.gphone.aprofile.R;

public abstract class SlidingDrawerActivity
extends BaseDrawerActivity
{
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Called ahead of super.onCreate, so the base class's creation already runs with this
		// setting applied.
		SetTopWnd(true);

		super.onCreate(savedInstanceState);

		iconTint = ColorUtilsHelper.accentColor(this);
	}

	@Override
	public final void onPause()
	{
		final SlidingDrawerActivity _this = this;

		// Starts any postponed enter transition before pausing, so it is not left waiting while
		// the activity is in the background.
		ActivityCompat.startPostponedEnterTransition(_this);
		super.onPause();
	}

	@Override
	public final void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onResumeFragments()
	{
		super.onResumeFragments();

		// Scheduling happens only when the count is exactly 2, with a 5000 ms delay; the first
		// call and all later calls skip it.
		if (GetResumeFragmentsCalledCount() == 2)
		{
			OneTimeTask oneTimeTask = OneTimeTask.INSTANCE;
			oneTimeTask.schedule(this, 5000L);
		}
	}

	@Override
	public final void onMenuItemClicked(final MenuItem item)
	{
		final SlidingDrawerActivity _this = this;

		final int iItemId = item.getItemId();

		if (iItemId == R.id.menu_pref)
		{
			Boolean skipToPay = PrefWnd.cachedFlag;
			SlidingDrawerActivity.this.startActivity(new Intent(_this, PrefWnd.class));
		}
		else if (iItemId == R.id.menu_share_app)
		{
			ColorUtilsHelper.shareByEmail(_this, 400);
		}
		else if (iItemId == R.id.menu_more_apps)
		{
			Boolean skipToPay = PrefWnd.cachedFlag;
			UrlOpener.openMoreApps(_this);
		}
		else if (iItemId == R.id.menu_help)
		{
			AboutWnd.launchForResult(0, -1, _this);
		}
	}

	@Override
	public final void populateMenu(MenuBuilder menu, MenuInflater inflater)
	{
		try
		{
			inflater.inflate(R.menu.sliding_drawer_wnd, menu);
		}
		catch (AbstractMethodError e)
		{
			return;
		}

	}

}
