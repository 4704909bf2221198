/*
 * Filename filter that hands each accept call to one of two CrashlyticsReportPersistence checks:
 * kind 0 uses 蘠, and any other kind uses ڪ.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.io.FilenameFilter;

public final class CrashlyticsFileFilter implements FilenameFilter {

    public final int kind;

    public CrashlyticsFileFilter(int _kind) {
        kind = _kind;
    }

    @Override
    public final boolean accept(File file, String s) {
        switch (kind) {
            case 0:
                return CrashlyticsReportPersistence.蘠(file, s);
            default:
                return CrashlyticsReportPersistence.ڪ(file, s);
        }
    }
}
