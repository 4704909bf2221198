package unnamed;

import android.view.View;
import android.widget.AdapterView;

import com.lorsaza.gphone.ap.appwidget.QuickProfileSwitch1x1WidgetConfWnd;

public final class QuickSwitchWidgetSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final QuickProfileSwitch1x1WidgetConfWnd widget;
    public final String[] values;

    public QuickSwitchWidgetSpinnerListener(QuickProfileSwitch1x1WidgetConfWnd widget, String[] values) {
        this.widget = widget;
        this.values = values;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // Positions index straight into values, so its order must match the spinner items; an
        // out-of-range position leaves the tap action unchanged.
        if (i >= 0 && i < values.length)
            widget.settings.tapAction = values[i];
    }

    @Override
    public final void onNothingSelected(AdapterView<?> view) {
    }
}
