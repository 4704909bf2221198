/*
 * Continuation state for the suspending CheckDailyWorker.Companion.ensureScheduled call, holding
 * its label and resumed result. When resumed, invokeSuspend stores the result, marks the label and
 * calls ensureScheduled again with a null context and this object as the continuation.
 */
package com.lorsaza.gphone.ap.job;

import android.content.Context;

import unnamed.Continuation2;
import kotlin.coroutines.jvm.internal.DebugMetadata;
import unnamed.ReleasableSubscription;

@DebugMetadata(f = "CheckDailyWorker.kt", l = 220, m = "_Schedule", c = "com.lorsaza.gphone.ap.job.CheckDailyWorker$Companion")
public final class ScheduleContinuation extends ReleasableSubscription {
	public CheckDailyWorker.Companion companion;
	public Context context;
	public int label;
	public Object result;
	public final CheckDailyWorker.Companion companionRef;

	/**
	 * Keeps the companion in companionRef so invokeSuspend can call back into it.
	 */
	public ScheduleContinuation(CheckDailyWorker.Companion companion, unnamed.Continuation2<? super ScheduleContinuation> continuation) {
		super(continuation);
		this.companionRef = companion;
	}

	@Override
	public final Object invokeSuspend(Object obj) {
		this.result = obj;
		// flag the call as a resumption of the suspended function
		this.label = this.label | Integer.MIN_VALUE;
		return CheckDailyWorker.Companion.ensureScheduled(this.companionRef, (Context) null, this);
	}
}
