/*
 * Edits a ScreenFlashAction taken lazily from the host ConfigActionWnd. onViewCreated maps the
 * stored flash count onto a spinner of 1 to 10, a negative repeat count onto the repeat-until-stop
 * checkbox, and the color onto a color button. The color and test buttons get their own listeners,
 * and a picked color comes back through onColorPicked. saveConfig converts the widgets back into
 * the action's fields and sets changed.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.widget.blColorBtn;

import java.util.Arrays;
import java.util.Locale;

import unnamed.AppLocale;
import unnamed.Base64Utils;
import unnamed.BaseCondFrg;
import unnamed.ColorPickerDialogFragment;
import unnamed.ColorUtilsHelper;
import unnamed.DelegateProperty;
import unnamed.FlashClickListener;
import unnamed.LazyFragmentView;
import unnamed.ObjectUtils;
import unnamed.ReflectiveHandle;
import unnamed.ScreenFlashAction;
import unnamed.Supplier;
import unnamed.SynchronizedLazy;

public final class FlashActionFragment extends BaseCondFrg implements ColorPickerDialogFragment.ColorPickedListener {
    // property references used to resolve the lazily bound views
    public static final DelegateProperty<Object>[] propertyRefs = new DelegateProperty[]{
        new ReflectiveHandle(FlashActionFragment.class, "m_spFlashCount", "getM_spFlashCount()Landroid/widget/Spinner;"),
        new ReflectiveHandle(FlashActionFragment.class, "m_cbRepeatUntilStop", "getM_cbRepeatUntilStop()Landroid/widget/CheckBox;"),
        new ReflectiveHandle(FlashActionFragment.class, "m_btnColor", "getM_btnColor()Lcom/lorsaza/gphone/base/widget/blColorBtn;"),
        new ReflectiveHandle(FlashActionFragment.class, "m_btnTest", "getM_btnTest()Landroid/widget/Button;"),
    };
    public static final Companion companion = new Companion();
    /**
     * The cast assumes the host is a ConfigActionWnd whose action is a ScreenFlashAction.
     */
    public final SynchronizedLazy<ScreenFlashAction> configHolder = new SynchronizedLazy<>(new Supplier() {
        @Override
        public final Object getValue() {
            return (ScreenFlashAction) ((ConfigActionWnd) FlashActionFragment.this.getHostActivity()).action;
        }
    });
    public final LazyFragmentView flashCount = Base64Utils.lazyView(R.id.flash_count);
    public final LazyFragmentView repeatUntilStop = Base64Utils.lazyView(R.id.repeat_until_stop);
    public final LazyFragmentView colorButton = Base64Utils.lazyView(R.id.color);
    public final LazyFragmentView testButton = Base64Utils.lazyView(R.id.test);

    public final ScreenFlashAction getConfig() {
        return this.configHolder.getValue();
    }

    public final blColorBtn getColorButton() {
        Object resolve = this.colorButton.resolve(this, propertyRefs[2]);
        return (blColorBtn) resolve;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Context ctx = getHostContext();
        int conf_fcs = getConfig().flashCount;
        int conf_rus = getConfig().repeatCount;
        int conf_clr = getConfig().color;
        Spinner spinner = (Spinner) this.flashCount.resolve(this, propertyRefs[0]);
        Locale currentLocale = AppLocale.getCurrentLocale();
        String[] elements = new String[10];
        // Builds the ten labels for counts 1 through 10, padded with two spaces on each side and
        // formatted in the app's current locale.
        for (int i = 0; i < 10; i++) {
            elements[i] = String.format(currentLocale, "  %d  ", Arrays.copyOf(new Object[]{Integer.valueOf(i + 1)}, 1));
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, elements);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);
        // Maps a count to a spinner index: 3 gives index 2, a negative count gives 0, and anything
        // over 10 is capped at index 9, so 15 shows as 10.
        spinner.setSelection(Math.min(9, conf_fcs < 0 ? 0 : conf_fcs - 1));
        ((CheckBox) this.repeatUntilStop.resolve(this, propertyRefs[1])).setChecked(conf_rus < 0);
        blColorBtn colorButton = getColorButton();
        colorButton.reset();
        colorButton.setColor(conf_clr);
        // The color and test buttons get separate FlashClickListener instances, told apart by the
        // second constructor argument.
        colorButton.setOnClickListener(new FlashClickListener(this, 0));
        ((Button) this.testButton.resolve(this, propertyRefs[3])).setOnClickListener(new FlashClickListener(this, 1));
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.config_screen_flash_action_frg, container, false);
    }

    @Override
    public final void saveConfig() {
        // Adding 1 turns the spinner index back into a count, so index 2 saves 3.
        getConfig().flashCount = ((Spinner) this.flashCount.resolve(this, propertyRefs[0])).getSelectedItemPosition() + 1;
        // A checked box saves -1 and an unchecked one saves 1, matching the negative test used
        // when loading.
        getConfig().repeatCount = ((CheckBox) this.repeatUntilStop.resolve(this, propertyRefs[1])).isChecked() ? -1 : 1;
        // The color is read from the button and passed through withAlpha with 255 before it is
        // stored.
        getConfig().color = ColorUtilsHelper.withAlpha(getColorButton().color, 255);
        this.changed = true;
    }

    @Override
    public final void onColorPicked(ColorPickerDialogFragment dialog, int newColor) {
        // Only the dialog tagged "color_picker" changes the button, and the new color reaches the
        // action only when saveConfig runs.
        if (ObjectUtils.areEqual("color_picker", dialog.getTag())) {
            getColorButton().setColor(newColor);
        }
    }

    public static final class Companion {}
}
