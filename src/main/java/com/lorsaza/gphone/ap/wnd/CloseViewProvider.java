/*
 * Supplies the window's view with id close through requireView as a zero-argument supplier;
 * ScreenFlashWnd wraps one in ChannelHelper.async to reach its close button.
 */
package com.lorsaza.gphone.ap.wnd;

import android.view.View;

import androidx.annotation.NonNull;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import unnamed.Lambda;
import unnamed.Supplier;

public final class CloseViewProvider extends Lambda implements Supplier
{
	public final blBaseGgFrgWnd wnd;

	public CloseViewProvider(blBaseGgFrgWnd wnd)
	{
		super(0);
		this.wnd = wnd;
	}

	@NonNull
	@Override
	public View getValue()
	{
		return wnd.requireView(R.id.close);
	}
}
