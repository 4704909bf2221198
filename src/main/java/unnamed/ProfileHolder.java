/*
 * Mutable holder for one Profile reference, null until set.
 */
package unnamed;

public final class ProfileHolder { public Profile profile; }
