/*
 * Tiny, nearly transparent window that turns each intent's extras into a volume command and runs
 * commands from a queue on an action executor. Dispatcher owns the queue and posts through
 * ToggleState.DISABLED. The first command waits 500 ms; when dispatchNext finds the queue empty, a
 * finisher closes the activity 500 ms later. Each VolumeCommand keeps the bundle entries whose
 * keys start with this class's name, with that prefix removed. When VolumeSetting.needsDummyWindow
 * is true, the window also shows over the lock screen, turns the screen on and keeps it on.
 */
package com.lorsaza.gphone.ap.wnd;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.collection.MutableScatterMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import unnamed.ActionExecutors;
import unnamed.AdActivityBase;
import unnamed.DisplayUtils;
import unnamed.MainThreadHandler;
import unnamed.ScheduledTask;
import unnamed.TaskRunner;
import unnamed.ToggleState;
import unnamed.ValueRunnable;
import unnamed.VolumeSetting;
import unnamed.WindowFlags;

public final class SetVolumeDummyWnd extends AdActivityBase
{
	public static final int defaultIndex = 0;
	public Dispatcher controller;

	@Override
	public final void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		final boolean api34Issue = VolumeSetting.needsDummyWindow();
		if (api34Issue) {
			WindowFlags.showOverLockForVolume(this);
			WindowFlags.turnOnScreenForVolume(this);
			final int flags = 1 << 0 /* WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON */
					| 1 << 7 /* WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON */;
			getWindow().addFlags(flags);
		}

		final View content = new FrameLayout(this);
		content.setMinimumWidth(DisplayUtils.dpToPxInt(32));
		content.setMinimumHeight(DisplayUtils.dpToPxInt(32));
		// An alpha of 1 out of 255 keeps the 32 dp view nearly invisible.
		content.setBackgroundColor(0x01FFFFFF);
		if (api34Issue) {
			content.setKeepScreenOn(true);
		}
		setContentView(content);
		controller = new Dispatcher(this);
		controller.enqueue(getIntent());
	}

	@Override
	public final void onDestroy()
	{
		// Both runnables are removed so neither a pending command nor the finisher runs after
		// destruction.
		if (null != controller) {
			MainThreadHandler h = ToggleState.DISABLED;
			h.removeCallbacks(controller.volumeHandler);
			h.removeCallbacks(controller.finisher);
			controller = null;
		}
		super.onDestroy();
	}

	@Override
	public final void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		controller.enqueue(intent);
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

	@Override
	public final void onResumeFragments() {
		super.onResumeFragments();
	}

	public static final class Dispatcher
	{
		public final ArrayList<VolumeCommand> queue = new ArrayList<>();
		/**
		 * Set true by the first enqueue and false only when dispatchNext finds the queue empty.
		 * While it is true, enqueue just appends.
		 */
		public boolean running = false;

		/**
		 * A weak reference lets a pending finisher skip finish if the activity has already been
		 * collected.
		 */
		public final WeakReference<SetVolumeDummyWnd> activityRef;
		public final ValueRunnable volumeHandler;
		public final ScheduledTask finisher;

		public Dispatcher(final SetVolumeDummyWnd activity)
		{
			this.activityRef = new WeakReference<>(activity);
			this.volumeHandler = new ValueRunnable()
			{
				@Override
				public void accept(final Object o)
				{
					final VolumeCommand msg = (VolumeCommand)o;
					// A null token is ignored. Otherwise the command is wrapped in a
					// VolumeRestoreTask and submitted to the action executor.
					if (null != msg) {
						final VolumeRestoreTask task = new VolumeRestoreTask(Dispatcher.this, msg);
						ActionExecutors.ActionWorkers.runQueued();
						TaskRunner.executeTask(ActionExecutors.ActionWorkers.getExecutor(), new ActionExecutors.ActionWorkers.ForwardingCallback(task), 0);
					}
				}

			};
			this.finisher = new ScheduledTask()
			{
				@Override
				public void run()
				{
					final SetVolumeDummyWnd activity = activityRef.get();
					if (null != activity) {
						activity.finish();
					}
				}
			};
		}

		public void dispatchNext(boolean first) {
			// Cancels any pending finisher so it cannot close the window while a command is still
			// being posted.
			ToggleState.DISABLED.removeCallbacks(finisher);
			fetchStartForward: {
				if (queue.size() > 0) {
					final VolumeCommand queueCmd = queue.remove(0);
					// Example: the first enqueue from idle calls dispatchNext(true), which posts
					// the head after 500 ms. Any other call posts it after 50 ms. Breaking out of
					// the labelled block skips scheduling the finisher.
					final long delay = first ? 500 : 50;
					ToggleState.DISABLED.postDelayedWithToken(volumeHandler, queueCmd, delay);
					break fetchStartForward;
				} else {
					running = false;
				}
				ToggleState.DISABLED.postDelayed(finisher, 500);
			}
		}

		public void enqueue(Intent intent)
		{
			VolumeCommand command = null;
			fetchGotCommand: {
				if (null != intent) {
					final Bundle bundle = intent.getExtras();
					if (null != bundle) {
						command = new VolumeCommand(bundle);
						break fetchGotCommand;
					}
				}
			}

			// An intent without extras adds no command but still starts dispatch when idle. The
			// queue is then empty, so running drops back to false and the finisher is posted for
			// 500 ms later.
			if (null != command ) {
				queue.add(command);
			}

			if (!running) {
				running = true;
				dispatchNext(true);
			}
		}
	}

	public static final class VolumeCommand
	{
		/**
		 * Keyed by the part after the class-name prefix. Example: a key equal to the class name
		 * plus "X" is stored as "X".
		 */
		public final Map<String, Integer> extras = new MutableScatterMap<String, Integer>().asMutableMap();

		public VolumeCommand(Bundle bundle)
		{
			for (final String key : bundle.keySet()) {
				if (key.startsWith(SetVolumeDummyWnd.class.getName())) {
					// Bundle.getInt returns 0 for a key whose value is not an int, so such entries
					// are stored as 0.
					extras.put(key.substring(SetVolumeDummyWnd.class.getName().length()), bundle.getInt(key));
				}
			}
		}
	}
}
