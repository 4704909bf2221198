/*
 * Copies the spinner's selected entry into the widget settings object. The values array is indexed
 * by spinner position, and each selection overwrites confWnd.settings.setting21.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lorsaza.gphone.ap.appwidget.Profile1x1WidgetConfWnd;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WidgetSpinnerListener implements AdapterView.OnItemSelectedListener {
   public final Profile1x1WidgetConfWnd confWnd;
   public final String[] values;

   public WidgetSpinnerListener(@NotNull Profile1x1WidgetConfWnd confWnd, String[] values) {
      super();
      this.confWnd = confWnd;
      this.values = values;
   }

   @Override
   public final void onItemSelected(@Nullable AdapterView<?> parent, @Nullable View view, int position, long id) {
      // Positions outside the array, such as -1, are ignored and leave the previous value in
      // place.
      if(position >= 0 && position < this.values.length) {
         this.confWnd.settings.setting21 = this.values[position];
      }

   }

   /**
    * Clearing the selection keeps the last chosen value.
    */
   @Override
   public final void onNothingSelected(@Nullable AdapterView<?> parent) {
   }
}
