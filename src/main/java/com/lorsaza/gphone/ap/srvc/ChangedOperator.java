package com.lorsaza.gphone.ap.srvc;

import unnamed.RingerModeAction;
import unnamed.Supplier;

/**
 * The wait condition of NotyListenerSrvc's ringer mode task: true once the current ringer mode
 * reads as the requested one.
 */
public final class ChangedOperator implements Supplier<Boolean> {
    public final int ringerMode;

    public ChangedOperator(int ringerMode) {
        this.ringerMode = ringerMode;
    }

    @Override
    public final Boolean getValue() {
        return RingerModeAction.getCurrentRingerMode() == ringerMode;
    }
}
