package com.lorsaza.gphone.ap.main;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start as its host gives it: CoreApp is made from the manifest, the launcher window is
 * launched and the main looper runs; prints what the screen shows and writes target/start.png.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Installed.signed();
		System.out.println("application: " + app.getClass().getName());
		ActivityController<MainWnd> c = Robolectric.buildActivity(MainWnd.class).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		MainWnd wnd = c.get();
		System.out.println("window: " + wnd.getClass().getSimpleName() + " \"" + wnd.getTitle() + "\"");
		View root = wnd.getWindow().getDecorView();
		print(root, "");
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
