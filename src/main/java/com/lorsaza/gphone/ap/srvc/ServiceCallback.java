/*
 * A plain VolumeChangeListener that BgSrvc passes to VolumeMonitor.init; it adds no behaviour.
 */
package com.lorsaza.gphone.ap.srvc;

import unnamed.VolumeMonitor.VolumeChangeListener;

public final class ServiceCallback implements VolumeChangeListener {
}
