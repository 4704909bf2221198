package com.lorsaza.gphone.ap.setup;

import androidx.activity.ComponentActivity;

import unnamed.Lambda;
import unnamed.Supplier;

public final class AppSetupWnd$FactoryProducer extends Lambda implements Supplier
{
    public final ComponentActivity activity;

    public AppSetupWnd$FactoryProducer(ComponentActivity var1)
    {
        super(0);
        this.activity = var1;
    }

    @Override
    public final Object getValue()
    {
        return this.activity.getDefaultViewModelProviderFactory();
    }
}
