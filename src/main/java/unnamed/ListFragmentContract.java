/*
 * Marker interface that extends RangeMarker and declares no members of its own.
 */
package unnamed;

public interface ListFragmentContract extends RangeMarker {
}
