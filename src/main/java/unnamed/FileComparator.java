/*
 * Orders File objects for sorting by handing both to a static CrashlyticsReportPersistence method
 * chosen by mode: 0 selects 纇, and any other value selects 灕.
 */
package unnamed;

import com.google.firebase.crashlytics.internal.persistence.CrashlyticsReportPersistence;

import java.io.File;
import java.util.Comparator;

public final class FileComparator implements Comparator {
	public final int mode;

	public FileComparator(int mode) {
		this.mode = mode;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		switch (mode) {
			case 0:
				return CrashlyticsReportPersistence.纇((File) o1, (File) o2);
			default:
				return CrashlyticsReportPersistence.灕((File) o1, (File) o2);
		}
	}
}
