/*
 * Adds to fmr a single callback that receives the chosen PlaceInfo.
 */
package unnamed;

public interface PlaceSelectionListener extends fmr {
    public void onPlaceSelected(PlaceInfo place);
}
