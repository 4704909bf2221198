/*
 * Holds two constant string arrays and reports whether the system property sys.shutdown.requested
 * currently has a non-empty value.
 */
package unnamed;

public final class EncodedLists {
	public static final String[] ENCODED_PRIMARY = {"Y29tLmJpZ3RpbmNhbi5hbmRyb2lkLmFkZnJlZQ==", "b3JnLmFkYXdheQ==", "Y29tLmhleHZpZXcuYW5kcm9pZC5uZXRzcGVjdG9y", "Y29tLmhleHZpZXcuYW5kcm9pZC5uZXRzcGVjdG9ycHJv", "Y29tLmFka2lsbGVyLm1vYmk="};
	public static final String[] ENCODED_SECONDARY = {"YWRtb2Iu", "YWR3aGlybC4=", "ZG91YmxlY2xpY2su", "Z29vZ2xlc3luZGljYXRpb24u"};

	public static boolean isShutdownRequested() {
		String stringProperty = DeviceUtils.getStringProperty("sys.shutdown.requested", (String) null);
		// A missing property (null) and an empty value both count as not requested.
		return stringProperty != null && stringProperty.length() > 0;
	}
}
