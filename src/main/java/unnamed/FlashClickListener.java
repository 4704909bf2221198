package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.ap.mode.ui.FlashActionFragment;
import com.lorsaza.gphone.ap.wnd.ScreenFlashWnd;

/**
 * Clicks of the screen flash editor: kind 0 is the colour button, which opens the colour picker
 * tagged "color_picker"; kind 1 is the test button, which flashes the screen with the count,
 * repeat and colour the editor shows now, as the profile's run would.
 */
public final class FlashClickListener implements View.OnClickListener {
    public final FlashActionFragment fragment;
    public final int kind;

    public FlashClickListener(FlashActionFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        if (kind == 0) {
            ColorPickerDialogFragment.showColorDialog(fragment, "color_picker", fragment.getColorButton().color, false);
            return;
        }
        final ConfigActionWnd wnd = (ConfigActionWnd) fragment.getHostActivity();
        if (wnd == null) {
            return;
        }
        final int count = ((Spinner) fragment.flashCount.resolve(fragment, FlashActionFragment.propertyRefs[0])).getSelectedItemPosition() + 1;
        final boolean untilStop = ((CheckBox) fragment.repeatUntilStop.resolve(fragment, FlashActionFragment.propertyRefs[1])).isChecked();
        ScreenFlashWnd.FlashLauncher.startFlash(wnd, wnd.profile.id, fragment.getConfig(), count, untilStop ? -1 : 1,
                ColorUtilsHelper.withAlpha(fragment.getColorButton().color, 255));
    }
}
