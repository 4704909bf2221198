/*
 * Represents the fixed version 1.9.23 and packs it into versionCode, which is the basis for
 * comparison, equality and hashing. Each component must lie in 0..255 so that it fits in 8 bits of
 * the packed value.
 */
package unnamed;

public final class Version implements Comparable {
	public static final Version CURRENT = new Version();

	public final int major;
	public final int minor;
	public final int patch;
	public final int versionCode;

	public Version() {
		this.major = 1;
		this.minor = 9;
		this.patch = 23;
		if (!(new IntRange(0, 255, 1).contains(major))) {
			throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
		} else if (!(new IntRange(0, 255, 1).contains(minor))) {
			throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
		} else if (!(new IntRange(0, 255, 1).contains(patch))) {
			throw new IllegalArgumentException(("Version components are out of range: " + major + '.' + minor + '.' + patch).toString());
		} else {
			// For example, (1 << 16) + (9 << 8) + 23 = 65536 + 2304 + 23 = 67863.
			this.versionCode = (this.major << 16) + (this.minor << 8) + this.patch;
		}
	}

	@Override
	public final int compareTo(Object other) {
		// The sign of the difference orders versions; a non-Version argument fails the cast.
		return this.versionCode - ((Version) other).versionCode;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) {
			return true;
		} else {
			Version other = null;
			if ((o instanceof Version)) {
				other = (Version) o;
			}

			if (other == null) {
				return false;
			} else {
				// Versions with equal packed codes are equal, which keeps equals consistent with
				// hashCode.
				return this.versionCode == other.versionCode;
			}
		}
	}

	@Override
	public final int hashCode() {
		return this.versionCode;
	}

	@Override
	public final String toString() {
		return this.major + "." + this.minor + "." + this.patch;
	}
}
