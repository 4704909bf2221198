/*
 * Full-screen window driven by intents whose "m" extra picks an action. 1 starts a flash keyed by
 * "pa", 2 stops one, 3 recolours the content, and 0 or a missing key closes the window.
 * FlashLauncher builds these intents. The static flashes list holds FlashState entries with the
 * current one at index 0, and currentKey names it. Each FlashState builds a blink pattern and
 * launches a coroutine in this window's lifecycle scope. handleIntent wakes that coroutine through
 * the state's active flag and stored continuation. The window raises brightness to full and keeps
 * the screen on; onDestroy restores the brightness and resets the static fields.
 */
package com.lorsaza.gphone.ap.wnd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleCoroutineScopeImpl;
import androidx.lifecycle.LifecycleOwnerKt;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlinx.coroutines.Job;

import unnamed.AppBaseWnd;
import unnamed.AppLocale;
import unnamed.BaseAction;
import unnamed.CancellableContinuation;
import unnamed.ChannelHelper;
import unnamed.ClickHandler;
import unnamed.Continuation2;
import unnamed.CoroutineContexts;
import unnamed.DeviceUtils;
import unnamed.FlashlightHelper;
import unnamed.ListUtils;
import unnamed.NativeAdHolder;
import unnamed.ObjectUtils;
import unnamed.SystemBars;
import unnamed.UnitValue;
import unnamed.ValueProvider;
import unnamed.WindowFlags;

public final class ScreenFlashWnd extends AppBaseWnd
{
	/**
	 * Static, so it is shared by every instance and read by FlashLauncher.stopFlash. It holds
	 * FlashState entries, newest at index 0.
	 */
	public static final ArrayList flashes = new ArrayList();
	/**
	 * getValue is first called after setContentView in onCreate, so the ids are looked up in the
	 * inflated layout.
	 */
	public final ValueProvider contentView = ChannelHelper.async(new ContentViewProvider(this));
	public final ValueProvider closeButton = ChannelHelper.async(new CloseViewProvider(this));

	/**
	 * Stays -1 until onCreate reads the window's value before overriding it. onDestroy writes this
	 * value back.
	 */
	public float savedBrightness = -1;
	public static String currentKey;

	@Nullable
	@Override
	public final NativeAdHolder CreateAdManager()
	{
		return null;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		SetBackPressToCloseWndDisabled(true);
		// requestWindowFeature must run before content is set, which is why this block precedes
		// super.onCreate and setContentView.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
			WindowFlags.showOverLockForFlash(this);
			WindowFlags.turnOnScreenForFlash(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().addFlags(
					(1 << 7) /* WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON */
							| (1 << 0) /* WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON */);
		} else {
			final int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
					| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON;
			getWindow().addFlags(flags);
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_flash_wnd);
		ShowTransparentNavigationBar((View)contentView.getValue(), (View)contentView.getValue());
		SystemBars.setStatusBarColor(this, 0);
		SystemBars.setNavigationBarColor(this, 0);
		{
			final Window window = getWindow();
			if (null != window) {
				final WindowManager.LayoutParams params = window.getAttributes();
				if (null != params) {
					// Saved before the override, so onDestroy can restore the window's own
					// brightness rather than full.
					savedBrightness = params.screenBrightness;
					params.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
					window.setAttributes(params);
				}
			}
		}
		((Button)closeButton.getValue()).setOnClickListener(new ClickHandler(8, this));
		final Intent intent = getIntent();
		if (null != intent) {
			handleIntent(intent);
		}
	}

	@Override
	public final void onDestroy()
	{
		{
			final Window window = getWindow();
			if (null != window) {
				final WindowManager.LayoutParams params = window.getAttributes();
				if (null != params) {
					params.screenBrightness = savedBrightness;
					window.setAttributes(params);
				}
			}
		}
		// These fields are static and outlive this instance, so they are reset here rather than
		// left naming the destroyed window's flash.
		currentKey = null;
		ListUtils.removeMatching(flashes, ScreenFlashAction.INSTANCE);
		super.onDestroy();
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	public final void handleIntent(final Intent intent)
	{
		// A missing "m" extra yields 0, so an intent without a mode closes the window.
		final int mode = intent.getIntExtra("m", 0);
		switch (mode) {
			case 0:
				currentKey = null;
				ListUtils.removeMatching(flashes, ScreenFlashAction.INSTANCE);
				finish();
				return;
			// Mode 3 returns before the key check, so recolouring needs no "pa" extra. A missing
			// "c" gives transparent.
			case 3:
				((View)contentView.getValue()).setBackgroundColor(intent.getIntExtra("c", Color.TRANSPARENT));
				return;
		}
		final String key = intent.getStringExtra("pa");
		// Example: mode 1 or 2 with a null or "" key tears down exactly as mode 0 does.
		if (null == key || 0 == key.length()) {
			currentKey = null;
			ListUtils.removeMatching(flashes, ScreenFlashAction.INSTANCE);
			finish();
			return;
		}
		switch (mode) {
			case 1: {
				// Earlier entries matched for this key are removed first, so the new state alone
				// goes to index 0 and becomes currentKey.
				ListUtils.removeMatching(flashes, new ScreenFlashEqualsCheck(key));

				final int freq = intent.getIntExtra("f", 0), repCount = intent.getIntExtra("r", 0),
						color = intent.getIntExtra("c", 0);
				final FlashState state = new FlashState((LifecycleCoroutineScopeImpl)LifecycleOwnerKt.getLifecycleScope(this),
						key, freq, repCount, color);
				flashes.add(0, state);
				currentKey = key;
				final AtomicBoolean started = state.started;
				// A new state always has started false, so this branch always runs. It sets
				// started, and because active starts true it flips active to false. It resumes the
				// coroutine only if a continuation is already stored, then clears it.
				if (!started.get()) {
					started.set(true);
					if (state.started.get() && state.active) {
						state.active = false;
						final kotlin.coroutines.Continuation cont = state.continuation;
						if (null != cont) {
							cont.resumeWith(UnitValue.INSTANCE);
						}
						state.continuation = null;
					}
				}
			} break;
			case 2:
				ListUtils.removeMatching(flashes, new ScreenFlashCheck(key));
				// Once the stopped key's entries are gone, an empty list closes the window.
				if (flashes.isEmpty()) {
					currentKey = null;
					ListUtils.removeMatching(flashes, ScreenFlashAction.INSTANCE);
					finish();
				} else if (ObjectUtils.equals(currentKey, key)) {
					if (flashes.isEmpty()) {
						throw new NoSuchElementException("List is empty.");
					}
					final FlashState tgtState = (FlashState)flashes.get(0);
					currentKey = tgtState.flashKey;
					if (tgtState.started.get() && tgtState.active) {
						tgtState.active = false;
						final kotlin.coroutines.Continuation cont = tgtState.continuation;
						if (null != cont) {
							cont.resumeWith(UnitValue.INSTANCE);
						}
						tgtState.continuation = null;
					}
				}
				break;
		}
	}

	@Override
	public final String getAdUnitId() {
		return "/ScreenFlash";
	}

	public static final class FlashLauncher {
		/**
		 * Example: cellId 42 and an action whose getKey returns "k" give "42:k". The number is
		 * formatted with the current app locale.
		 */
		public static String makeFlashKey(final long cellId , final BaseAction action)
		{
			return String.format(AppLocale.getCurrentLocale(), "%d", cellId)
					+ ':' + action.getKey();
		}

		public static void startFlash(final Context ctxt
				, final long cellId , final BaseAction action
				, final int frequency , final int repeatCount , final int color)
		{
			final Intent it = new Intent(ctxt, ScreenFlashWnd.class);
			it.putExtra("m", 1);
			it.putExtra("pa", makeFlashKey(cellId, action));
			it.putExtra("f", frequency);
			it.putExtra("r", repeatCount);
			it.putExtra("c", color);
			// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-activity
			// context.
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctxt.startActivity(it);
		}

		public static void stopFlash(final CoreApp coreApp
				, final String flashKey)
		{
			// No intent is sent when this process's list holds no flashes.
			if (flashes.isEmpty()) {
				return;
			}

			final Intent it = new Intent(coreApp, ScreenFlashWnd.class);
			it.putExtra("m", 2);
			it.putExtra("pa", flashKey);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			coreApp.startActivity(it);
		}
	}

	public static final class FlashState
	{
		public final String flashKey;
		public final int color;
		/**
		 * False until handleIntent sets it. stop and resume do nothing while it is false.
		 */
		public final AtomicBoolean started = new AtomicBoolean(false);
		public final Job job;
		public final ArrayList frames;
		public int frameIndex;
		/**
		 * handleIntent resumes the stored continuation only while this is true, then sets it
		 * false. resume sets it back to true.
		 */
		public boolean active = true;
		public kotlin.coroutines.Continuation<? super UnitValue> continuation;

		public FlashState(final LifecycleCoroutineScopeImpl owner, String flashKey , int freq, int repCount, int color)
		{
			this.flashKey = flashKey;
			this.color = color;
			this.frames = FlashlightHelper.buildBlinkPattern(repCount, freq);
			// Starts at the last frame's index, or -1 when the pattern is empty.
			this.frameIndex = frames.size() - 1;

			// The coroutine is launched as the state is built and receives this state, so it runs
			// on the window's main context until the lifecycle scope or stop cancels it.
			this.job = DeviceUtils.launch(owner,
					CoroutineContexts.mainNowContext, null, (s, c) -> FlashRequestCoroutineKt.flashRequestCoroutine(this, c), 2);
		}

		/**
		 * resume checks started, so it must run before started is cleared. Otherwise active would
		 * stay false when the job is cancelled.
		 */
		public final void stop()
		{
			final AtomicBoolean started = this.started;
			if (!started.get()) {
				return;
			}
			resume();
			started.set(false);
			job.cancel(null);
		}

		public final void resume()
		{
			if (!started.get()) {
				return;
			}
			if (!active) {
				active = true;
			}
		}
	}
}
