/*
 * Mutable bundle of settings values held in public fields: twenty-eight boolean flags, one boxed
 * Long and four sets of strings or longs. Nothing here fills or checks them; the booleans start
 * false and the object fields start null until a caller assigns them.
 */
package unnamed;

import java.util.Set;

public final class PrefSnapshot {
    public boolean setting01;
    public boolean setting03;
    public boolean setting04;
    public boolean setting05;
    @SuppressWarnings("unused")
    public boolean setting06;
    public boolean setting08;
    public boolean setting09;
    public boolean setting10;
    public boolean setting13;
    public boolean setting14;
    public boolean setting15;
    public boolean setting16;
    public boolean setting17;
    public boolean setting18;
    @SuppressWarnings("unused")
    public boolean setting19;
    public boolean setting20;
    public boolean setting21;
    @SuppressWarnings("unused")
    public boolean setting22;
    @SuppressWarnings("unused")
    public boolean setting23;
    public boolean setting24;
    public boolean setting25;
    public boolean setting26;
    public boolean setting27;
    public boolean setting28;
    public boolean setting29;
    public boolean setting30;
    public boolean setting31;
    public boolean setting32;
    /**
     * Boxed, so null can mean not set, which a primitive flag cannot express.
     */
    public Long setting33Value;
    /**
     * The sets are never created here, so readers must expect null before assignment.
     */
    public Set<String> setting07;
    public Set<String> setting11;
    public Set<Long> setting02;
    public Set<Long> setting12;

    /**
     * Getters exist for fourteen of the flags and only return the field; the other flags have no
     * getter and are reachable only through their public fields.
     */
    public final boolean getSetting10() {
        return setting10;
    }

    public final boolean getSetting18() {
        return setting18;
    }

    public final boolean getSetting20() {
        return setting20;
    }

    public final boolean getSetting14() {
        return setting14;
    }

    public final boolean getSetting25() {
        return setting25;
    }

    public final boolean getSetting29() {
        return setting29;
    }

    public final boolean getSetting17() {
        return setting17;
    }

    public final boolean getSetting26() {
        return setting26;
    }

    public final boolean getSetting32() {
        return setting32;
    }

    public final boolean getSetting31() {
        return setting31;
    }

    public final boolean getSetting30() {
        return setting30;
    }

    public final boolean getSetting05() {
        return setting05;
    }

    public final boolean getSetting04() {
        return setting04;
    }

    public final boolean getSetting03() {
        return setting03;
    }

}
