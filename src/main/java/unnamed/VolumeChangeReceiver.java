/*
 * Receives volume change broadcasts for the owning VolumeMonitor. It reads the stream type and the
 * new and previous volumes, then schedules the monitor's handler on the main thread with whether
 * the volume went up.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class VolumeChangeReceiver extends BroadcastReceiver {
    public final VolumeMonitor owner;

    public VolumeChangeReceiver(VolumeMonitor volumeMonitor) {
        owner = volumeMonitor;
    }

    @Override
    public final void onReceive(Context mContext, Intent mIntent) {
        if (null == mContext || null == mIntent)
            return;
        // Integer.MIN_VALUE marks an extra that the intent does not carry.
        int mStreamType = mIntent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", Integer.MIN_VALUE);
        int mVolume = mIntent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", Integer.MIN_VALUE);
        int prevVolume = mIntent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", Integer.MIN_VALUE);
        // The previous volume is not checked; when it is missing, it stays MIN_VALUE, so any
        // volume counts as up.
        if (mStreamType != Integer.MIN_VALUE && mVolume != Integer.MIN_VALUE) {
            boolean volumeUp = mVolume > prevVolume;
            VolumeMonitor.ListenerHolder notifier = owner.holder;
            MainThreadHandler queue = MainThreadScheduler.MAIN;
            VolumeChangedHandler task = notifier.handler;
            // drop a pending notification and post a fresh one after 250 ms
            queue.removeCallbacks(task);
            // A burst of broadcasts less than 250 ms apart yields a single call, carrying the
            // direction of the last one.
            queue.postDelayedWithToken(task, volumeUp, 250L);
        }
    }
}
