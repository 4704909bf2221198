/*
 * Paint subclass whose mode constructor turns on anti-aliasing and installs a PorterDuffXfermode
 * for that mode; setTextLocales is overridden with an empty body, so locales passed to it are
 * ignored.
 */
package unnamed;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.LocaleList;

public final class XfermodePaint extends Paint {
    public XfermodePaint(PorterDuff. Mode mode) {
        super(Paint.ANTI_ALIAS_FLAG);
        setXfermode(new PorterDuffXfermode(mode));
    }

    @Override
    public final void setTextLocales(LocaleList locales) {
    }

    public XfermodePaint() {
    }

    public XfermodePaint(int flags) {
        super(flags);
    }
}
