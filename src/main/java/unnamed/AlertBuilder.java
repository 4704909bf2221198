/*
 * Holds display settings for an alert: a required title, an optional message and fixed defaults
 * such as 20 dp padding, 18 dp text, a 0.96 scale and a 0.54 dim amount. -1 marks a color or icon
 * value left unset.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import androidx.core.content.ContextCompat;

public class AlertBuilder {
    public final boolean autoDismiss;
    public final int backgroundColor;
    public final int buttonColor;
    public final int paddingDp;
    public final int subtitleColor;
    public final int textSizeDp;
    public final CharSequence title;
    public final int titleColor;
    public Rect iconBounds;
    public Integer iconResId = null;
    public Integer iconTint = null;
    public final int iconAlpha = -1;
    public final int iconPadding = -1;
    public final CharSequence message;
    public final int accentColor = -1;
    public final float scale = 0.96f;
    public boolean showIcon = true;
    public BitmapDrawable icon = null;
    public int minHeight = 44;
    public boolean cancelable = false;
    public boolean dismissed = false;
    public float dimAmount = 0.54f;

    public AlertBuilder(CharSequence str, CharSequence str2) {
        this.paddingDp = 20;
        this.textSizeDp = 18;
        this.autoDismiss = true;
        int i = -1;
        this.backgroundColor = -1;
        this.buttonColor = i;
        this.titleColor = i;
        this.subtitleColor = i;
        // A null title is rejected here. A null message is accepted and stored as given.
        if (str == null) {
            throw new IllegalArgumentException("Cannot pass null title");
        }
        this.title = str;
        this.message = str2;
    }

    /**
     * Resolves the resource id through ContextCompat only when it is not the -1 sentinel.
     * Otherwise the fallback comes back unchanged, so resolveColor(ctx, null, -1) yields null.
     */
    public static Integer resolveColor(Context context, Integer num, int i) {
        return i != -1 ? Integer.valueOf(ContextCompat.getColor(context, i)) : num;
    }

    /**
     * Runs the action synchronously on the calling thread.
     */
    public void runAction(Runnable action) {
        action.run();
    }
}
