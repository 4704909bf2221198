/*
 * Single-method test deciding whether a given Fragment matches.
 */
package unnamed;

import androidx.fragment.app.Fragment;

public interface FragmentPredicate {
    boolean matches(Fragment fragment);
}
