package com.lorsaza.gphone.ap.setup;

import androidx.activity.ComponentActivity;

import unnamed.Lambda;
import unnamed.Supplier;

public final class AppSetupWnd$CreationExtrasProducer extends Lambda implements Supplier
{
    public final ComponentActivity activity;

    public AppSetupWnd$CreationExtrasProducer(ComponentActivity var1)
    {
        super(0);
        this.activity = var1;
    }

    @Override
    public final Object getValue()
    {
        return this.activity.getDefaultViewModelCreationExtras();
    }
}
