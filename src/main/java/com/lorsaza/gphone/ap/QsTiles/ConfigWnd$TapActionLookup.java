package com.lorsaza.gphone.ap.QsTiles;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import unnamed.Lambda;
import unnamed.Supplier;

/**
 * Supplier that looks up the tap action spinner on demand. requireView needs the content view to
 * be set first.
 */
public final class ConfigWnd$TapActionLookup extends Lambda implements Supplier {

    public final blBaseGgFrgWnd wnd;

    public ConfigWnd$TapActionLookup(blBaseGgFrgWnd wnd) {
        super(0);
        this.wnd = wnd;
    }

    @Override
    public final Object getValue() {
        return wnd.requireView(R.id.tap_action);
    }
}
