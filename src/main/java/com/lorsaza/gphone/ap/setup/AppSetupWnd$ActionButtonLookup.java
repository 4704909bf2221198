package com.lorsaza.gphone.ap.setup;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import unnamed.Lambda;
import unnamed.Supplier;

public final class AppSetupWnd$ActionButtonLookup extends Lambda implements Supplier
{
    public final blBaseGgFrgWnd wnd;

    public AppSetupWnd$ActionButtonLookup(blBaseGgFrgWnd var1)
    {
        super(0);
        this.wnd = var1;
    }

    @Override
    public final Object getValue()
    {
        return this.wnd.requireView(R.id.action);
    }
}
