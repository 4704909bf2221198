/*
 * Registers as a saved-state provider for one activity; when the registry asks for state, it
 * returns the Bundle that ComponentActivity.for_ builds from that activity.
 */
package unnamed;

import android.os.Bundle;

import androidx.activity.ComponentActivity;
import androidx.savedstate.SavedStateRegistry;

public final class ActivityStateProvider implements SavedStateRegistry.SavedStateProvider {
   public final ComponentActivity activity;

   public ActivityStateProvider(ComponentActivity activity) {
      this.activity = activity;
   }

   @Override
   public final Bundle saveState() {
      return ComponentActivity.for_(this.activity);
   }
}
