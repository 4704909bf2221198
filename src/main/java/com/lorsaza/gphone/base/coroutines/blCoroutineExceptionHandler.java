package com.lorsaza.gphone.base.coroutines;

import android.util.Log;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

/**
 * The exception handler of the app's coroutine contexts: an uncaught exception of a coroutine is
 * logged with the coroutine's context instead of crashing the process.
 */
public final class blCoroutineExceptionHandler extends AbstractCoroutineContextElement
		implements CoroutineExceptionHandler {
	public blCoroutineExceptionHandler() {
		super(CoroutineExceptionHandler.Key);
	}

	@Override
	public void handleException(CoroutineContext context, Throwable exception) {
		Log.e("blCoroutine", "uncaught exception in " + context, exception);
	}
}
