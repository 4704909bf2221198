/*
 * A window that shows no ads, returning null for both the ad manager and the ad unit id; its
 * creation does nothing beyond the base class.
 */
package com.lorsaza.gphone.ap.test;

import android.os.Bundle;

import unnamed.AppBaseWnd;
import unnamed.NativeAdHolder;

/**
 * 测试界面
 */
public final class TestWnd extends AppBaseWnd {
    @Override
    public NativeAdHolder CreateAdManager() {
        return null;
    }

    @Override
    public String getAdUnitId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
