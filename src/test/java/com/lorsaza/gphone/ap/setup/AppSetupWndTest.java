/*
 * Drives the first-run setup window through Robolectric the way a user would. Each tap on the
 * single action button moves the step held in the window's view model forward. idle() drains the
 * main looper after every tap, so the new step and the relabelled button are in place before the
 * next assertion. The battery-optimisation request is answered by setting the PowerManager shadow
 * and delivering the activity result, after which the last tap finishes the window with RESULT_OK.
 */
package com.lorsaza.gphone.ap.setup;

import com.lorsaza.gphone.ap.main.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.lorsaza.gphone.aprofile.R;

import unnamed.SetupStep;

/** The first-run wizard walks its steps to the summary. */
@RunWith(RobolectricTestRunner.class)
public class AppSetupWndTest {
	/**
	 * The main looper is paused under Robolectric, so work that a click posts only runs when it is
	 * drained here; every click in the test is followed by this call.
	 */
	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wizardWalksToTheSummary() {
		AppSetupWnd wnd = Robolectric.buildActivity(AppSetupWnd.class).setup().get();
		idle();
		Button action = wnd.findViewById(R.id.action);
		// The step is read from the view model as well as from the button label, so a label that
		// is right by chance cannot hide a wrong step.
		AppSetupWnd.StepViewModel steps = (AppSetupWnd.StepViewModel) wnd.viewModel.getValue();
		assertEquals(SetupStep.GET_STARTED, steps.stepState.getValue());
		assertEquals("Get started", action.getText().toString());
		action.performClick();
		idle();
		// The description: Next marks it read, and the summary follows.
		assertTrue(Screen.texts(wnd.getWindow().getDecorView()).contains("A profile is a set of actions"));
		action.performClick();
		idle();
		assertEquals(SetupStep.SHOW_DESC_DONE, steps.stepState.getValue());
		action.performClick();
		idle();
		assertEquals(SetupStep.REQUEST_PERMISSION, steps.stepState.getValue());
		assertEquals("Allow", action.getText().toString());
		action.performClick();
		idle();
		// The system's battery optimisation screen answers: allowed.
		Intent asked = Shadows.shadowOf(wnd).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, asked.getAction());
		Context app = RuntimeEnvironment.getApplication();
		// The exemption is set before the result arrives, so the state is already in place for
		// whatever the window reads when the result comes back.
		Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		Shadows.shadowOf(wnd).receiveResult(asked, Activity.RESULT_OK, null);
		idle();
		assertEquals(SetupStep.REQUEST_PERMISSION_DONE, steps.stepState.getValue());
		assertEquals("Continue", action.getText().toString());
		action.performClick();
		// There is no idle before this check, so finishing and the result code are expected to be
		// set within the click itself.
		assertTrue(wnd.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wnd).getResultCode());
	}
}
