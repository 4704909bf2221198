package com.lorsaza.gphone.ap.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.lorsaza.gphone.ap.setup.AppSetupWnd;
import com.lorsaza.gphone.aprofile.R;

/**
 * The app's start as its host gives it: CoreApp is made from the manifest, the launcher window is
 * launched and the main looper runs. On this fresh install it opens the setup wizard first, which is
 * tapped through; then prints what each page of the main window shows and writes target/start.png.
 * MMKV, where the app keeps its run log, runs on HostMmkv, as the JVM can't load its native engine.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostMmkv.class, instrumentedPackages = "unnamed.MmkvStore")
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Installed.signed();
		System.out.println("application: " + app.getClass().getName());
		ActivityController<MainWnd> c = Robolectric.buildActivity(MainWnd.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		MainWnd wnd = c.get();
		// A fresh install: the main window opens the setup wizard on top. The user taps through it;
		// the battery optimisation screen answers allowed.
		Intent setup = Shadows.shadowOf(wnd).getNextStartedActivityForResult().intent;
		AppSetupWnd wizard = Robolectric.buildActivity(AppSetupWnd.class, setup).setup().get();
		Button action = wizard.findViewById(R.id.action);
		for (int i = 0; i < 4; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			System.out.println("window: " + wizard.getClass().getSimpleName() + ", step " + i);
			print(wizard.getWindow().getDecorView(), "");
			action.performClick();
		}
		Shadows.shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
		Shadows.shadowOf(wizard).receiveResult(Shadows.shadowOf(wizard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		System.out.println("window: " + wizard.getClass().getSimpleName() + ", last step");
		print(wizard.getWindow().getDecorView(), "");
		action.performClick();
		System.out.println("setup finished: " + wizard.isFinishing());
		// Done: the main window is shown again, one page after another.
		c.pause().resume();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		System.out.println("window: " + wnd.getClass().getSimpleName() + " \"" + wnd.getTitle() + "\"");
		View root = wnd.getWindow().getDecorView();
		print(root.findViewById(R.id.toolbar_top), "");
		for (int page = 0; page < wnd.pagerAdapter.getCount(); page++) {
			wnd.pager.setCurrentItem(page);
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			System.out.println("page: " + wnd.pagerAdapter.getPageTitle(page));
			print(wnd.pagerAdapter.primaryFragment.requireView(), "");
		}
		wnd.pager.setCurrentItem(MainWnd.PAGE_PROFILES);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bmp = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File out = new File("target/start.png");
		try (FileOutputStream os = new FileOutputStream(out)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.out.println("screen: " + out.getAbsolutePath());
	}

	private static void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) print(g.getChildAt(i), indent + "  ");
		}
	}
}
