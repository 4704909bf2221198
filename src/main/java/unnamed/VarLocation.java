/*
 * Holds two doubles with value equality, a matching hash and a readable toString.
 */
package unnamed;

public final class VarLocation {
	public final double dxLatitude;
	public final double dxLongitude;

	public VarLocation(double dxLatitude, double dxLongitude) {
		this.dxLatitude = dxLatitude;
		this.dxLongitude = dxLongitude;
	}

	@Override
	public final boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof VarLocation)) return false;

		VarLocation var = (VarLocation) o;

		// Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
		// the bit patterns the hash uses.
		if (Double.compare(dxLatitude, var.dxLatitude) != 0) return false;
		return Double.compare(dxLongitude, var.dxLongitude) == 0;

	}

	@Override
	public final int hashCode() {
		int result;
		long temp;
		temp = Double.doubleToLongBits(dxLatitude);
		// Each double's 64 bits are folded into 32 by XOR of its two halves.
		result = (int) (temp ^ (temp >>> 32));
		temp = Double.doubleToLongBits(dxLongitude);
		result = 31 * result + (int) (temp ^ (temp >>> 32));
		return result;
	}

	@Override
	public final String toString() {
		return "VarLocation(m_dxLatitude=" + this.dxLatitude + ", m_dxLongitude=" + this.dxLongitude + ")";
	}
}
