/*
 * Fans every drawer event out to the listeners in mListeners through one internal DrawerListener.
 * Each constructor calls init, so forwarding is in place however the layout is created.
 */
package com.lorsaza.gphone.base.appdrawer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;

import java.util.ArrayList;

/**
 * The app drawer's DrawerLayout. Listeners added to mListeners get every drawer event, in the order
 * they were added.
 */
public class blBaseDrawerLayout extends DrawerLayout {
	/**
	 * Null until a caller assigns it; while it is null, no listener is called.
	 */
	public ArrayList<DrawerListener> mListeners;

	public blBaseDrawerLayout(Context context) {
		super(context);
		init();
	}

	public blBaseDrawerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public blBaseDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		addDrawerListener(new DrawerListener() {
			@Override
			public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
				if (null != mListeners) {
					// Iterates over a copy, so a listener can add or remove listeners during the
					// callback without a ConcurrentModificationException; such changes apply from
					// the next event.
					for (DrawerListener l : new ArrayList<>(mListeners)) {
						l.onDrawerSlide(drawerView, slideOffset);
					}
				}
			}

			@Override
			public void onDrawerOpened(@NonNull View drawerView) {
				if (null != mListeners) {
					for (DrawerListener l : new ArrayList<>(mListeners)) {
						l.onDrawerOpened(drawerView);
					}
				}
			}

			@Override
			public void onDrawerClosed(@NonNull View drawerView) {
				if (null != mListeners) {
					for (DrawerListener l : new ArrayList<>(mListeners)) {
						l.onDrawerClosed(drawerView);
					}
				}
			}

			@Override
			public void onDrawerStateChanged(int newState) {
				if (null != mListeners) {
					for (DrawerListener l : new ArrayList<>(mListeners)) {
						l.onDrawerStateChanged(newState);
					}
				}
			}
		});
	}
}
