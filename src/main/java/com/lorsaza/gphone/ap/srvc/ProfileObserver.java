/*
 * BgSrvc passes this listener to RingerModeMonitor; it adds nothing to ModeListener.
 */
package com.lorsaza.gphone.ap.srvc;

import unnamed.RingerModeMonitor.ModeListener;

public final class ProfileObserver extends ModeListener {
}
