/*
 * Passes the channel id to NotificationCompat.Builder only when DeviceInfoUtils.targetsAndroid8 is
 * true; otherwise the channel is null.
 */
package unnamed;

import android.content.Context;

import androidx.core.app.NotificationCompat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChannelNotificationBuilder extends NotificationCompat.Builder {
	public ChannelNotificationBuilder(@NotNull Context context, @Nullable String channelId) {
		super(context, !DeviceInfoUtils.targetsAndroid8(context) ? null : channelId);
	}
}
