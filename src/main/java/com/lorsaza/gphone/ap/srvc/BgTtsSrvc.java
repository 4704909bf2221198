package com.lorsaza.gphone.ap.srvc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.lorsaza.gphone.ap.main.CoreApp;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import unnamed.AppUtils;
import unnamed.EventBusHolder;
import unnamed.SafeComponentCalls;
import unnamed.SpeechInitListener;
import unnamed.TtsStateEvent;

/**
 * Holds the app's text-to-speech engine. Starting it creates the engine; SpeechInitListener then
 * sets initState (100 ready, 101 failed) and availableLocales and TtsServiceNotifier wakes the
 * threads waiting on lock. Texts handed to speak wait here until the engine is ready.
 */
public final class BgTtsSrvc extends Service {
	public static final String ACTION_SPEAK = BgTtsSrvc.class.getName() + ".speak";
	public static final String EXTRA_TEXT = "txt", EXTRA_LOCALE = "loc", EXTRA_USAGE = "usg",
			EXTRA_QUEUE = "que";
	public static final Object lock = new Object();
	public static final AtomicInteger initState = new AtomicInteger();
	public static volatile TextToSpeech tts;
	public static volatile Locale[] availableLocales;

	public final ExecutorService worker = Executors.newSingleThreadExecutor();

	public static final class State {
		public static boolean isReady() {
			return initState.get() == 100 && null != tts;
		}
	}

	/**
	 * Speaks text in locale on the stream of the AudioAttributes usage; queue adds it after the
	 * texts still being spoken instead of cutting them off.
	 */
	public static void speak(Context context, String text, Locale locale, int usage, boolean queue) {
		final Intent intent = new Intent(context, BgTtsSrvc.class);
		intent.setAction(ACTION_SPEAK);
		intent.putExtra(EXTRA_TEXT, text);
		if (null != locale) {
			intent.putExtra(EXTRA_LOCALE, AppUtils.appendLocale(new StringBuilder(), locale));
		}
		intent.putExtra(EXTRA_USAGE, usage);
		intent.putExtra(EXTRA_QUEUE, queue);
		SafeComponentCalls.startService(context, intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null == tts) {
			final CoreApp app = (CoreApp) getApplicationContext();
			initState.set(0);
			availableLocales = null;
			tts = new TextToSpeech(app, new SpeechInitListener(this, app));
			// The start request itself is answered once the engine reports, so a window that only
			// started the service learns the outcome.
			worker.execute(new Runnable() {
				@Override
				public void run() {
					awaitInit();
					EventBusHolder.BusHolder.INSTANCE.post(new TtsStateEvent());
				}
			});
		}
		final String text = null == intent ? null : intent.getStringExtra(EXTRA_TEXT);
		if (!TextUtils.isEmpty(text)) {
			final String code = intent.getStringExtra(EXTRA_LOCALE);
			final int usage = intent.getIntExtra(EXTRA_USAGE, AudioAttributes.USAGE_NOTIFICATION);
			final boolean queue = intent.getBooleanExtra(EXTRA_QUEUE, false);
			worker.execute(new Runnable() {
				@Override
				public void run() {
					awaitInit();
					final TextToSpeech engine = tts;
					if (!State.isReady() || null == engine) {
						return;
					}
					try {
						if (null != code) {
							engine.setLanguage(AppUtils.parseLocale(code));
						}
						engine.setAudioAttributes(new AudioAttributes.Builder().setUsage(usage)
								.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build());
						engine.speak(text, queue ? TextToSpeech.QUEUE_ADD : TextToSpeech.QUEUE_FLUSH,
								new Bundle(), String.valueOf(startId));
					} catch (Exception e) {
						// an engine that fails leaves this text unspoken
					}
				}
			});
		}
		return START_NOT_STICKY;
	}

	/** Blocks until SpeechInitListener has published the result and availableLocales. */
	public static void awaitInit() {
		synchronized (lock) {
			while (initState.get() < 100 || null == availableLocales) {
				try {
					lock.wait();
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		worker.shutdownNow();
		final TextToSpeech engine = tts;
		tts = null;
		initState.set(0);
		if (null != engine) {
			engine.shutdown();
		}
		super.onDestroy();
	}
}
