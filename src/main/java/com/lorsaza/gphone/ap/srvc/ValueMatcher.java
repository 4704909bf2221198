/*
 * Supplies Boolean true when the current ringer mode equals target and false otherwise, recomputed
 * on each getValue call.
 */
package com.lorsaza.gphone.ap.srvc;

import unnamed.RingerModeAction;
import unnamed.Supplier;

/**
 * 负责模式匹配
 */
public final class ValueMatcher implements Supplier {
    public final int target;

    public ValueMatcher(int target) {
        this.target = target;
    }

    @Override
    public final Object getValue() {
        return target == RingerModeAction.getCurrentRingerMode();
    }
}
