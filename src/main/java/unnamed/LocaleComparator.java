/*
 * Orders two Locale objects by language, then country, then variant, each compared as a string,
 * for use as a two-argument Kotlin function through INSTANCE.
 */
package unnamed;

import java.util.Locale;
import kotlin.jvm.functions.Function2;

public final class LocaleComparator extends Lambda implements Function2 {
    public static final LocaleComparator INSTANCE = new LocaleComparator(2);

    @Override
    public final Object invoke(Object first, Object second) {
        Locale o1 = (Locale) first;
        Locale o2 = (Locale) second;
        // Later fields decide only when earlier ones tie; for example, en_US against en_GB ties on
        // "en", and "US".compareTo("GB") is positive, so en_US sorts after.
        int ret = o1.getLanguage().compareTo(o2.getLanguage());
        if (ret == 0) {
            ret = o1.getCountry().compareTo(o2.getCountry());
            if (ret == 0) {
                ret = o1.getVariant().compareTo(o2.getVariant());
            }
        }
        return ret;
    }

    public LocaleComparator(int arity) {
        super(arity);
    }
}
