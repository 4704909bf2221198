/*
 * Immutable value holding a full and a short address string; it is compared, hashed and printed by
 * both fields.
 */
package unnamed;

public final class VarAddress {
    public final String address;
    public final String shortAddress;

    public VarAddress(String addr, String shortAddr) {
        this.address = addr;
        this.shortAddress = shortAddr;
    }

    /**
     * Two instances are equal when both address and shortAddress match through
     * ObjectUtils.areEqual.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            if (other instanceof VarAddress) {
                VarAddress that = (VarAddress) other;
                if (ObjectUtils.areEqual(this.address, that.address) && ObjectUtils.areEqual(this.shortAddress, that.shortAddress)) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public final int hashCode() {
        // Both fields must be non-null here, since their hashCode is called directly. The result
        // is the address hash times 31 plus the short-address hash, wrapping on int overflow.
        int result = this.address.hashCode();
        return result * 31 + this.shortAddress.hashCode();
    }

    @Override
    public final String toString() {
        // The printed labels m_strAddress and m_strShortAddress differ from the field names.
        return "VarAddress(m_strAddress=" + this.address + ", m_strShortAddress=" + this.shortAddress + ')';
    }
}
