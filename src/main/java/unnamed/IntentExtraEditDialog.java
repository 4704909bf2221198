/*
 * Shows a dialog for adding or editing one intent extra as a key, a value and a value type. The
 * fields live in ExtraViewModel, whose entries sit in a SavedStateHandle under the KEY_* names
 * that Companion.show also puts in the arguments. setupViews copies the model into the views and
 * keeps the OK button in step with input, onPause writes the trimmed input back, and the index
 * chooses between an add dialog and an edit dialog with delete. Value types are numbered 1 string,
 * 2 int, 3 long, 4 float, 5 double and 6 boolean.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.os.BundleKt;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelLazy;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;
import com.lorsaza.gphone.base.widget.constraint.blRadioGroup;

import kotlin.Pair;
import kotlin.reflect.KClass;

public final class IntentExtraEditDialog extends BaseDialogFragment3 {
   /**
    * Descriptors for the three views, indexed 0 key, 1 value, 2 type by the getters below, so
    * their order must stay as built here.
    */
   public static final DelegateProperty<Object>[] PROPERTIES;
   public static final IntentExtraEditDialog.Companion COMPANION;
   public static final String FRAGMENT_TAG;
   public static final String KEY_INDEX;
   public static final String KEY_KEY;
   public static final String KEY_VALUE;
   public static final String KEY_VALUE_TYPE;
   public final ViewModelLazy viewModel$delegate;
   public final LazyDialogFragmentView edKey$delegate;
   public final LazyDialogFragmentView edValue$delegate;
   public final LazyDialogFragmentView rgValueType$delegate;

   static {
      ReflectiveHandle keyProperty = new ReflectiveHandle(IntentExtraEditDialog.class, "m_edKey", "getM_edKey()Landroid/widget/EditText;");
      PROPERTIES = new DelegateProperty[]{keyProperty, new ReflectiveHandle(IntentExtraEditDialog.class, "m_edValue", "getM_edValue()Landroid/widget/EditText;"), new ReflectiveHandle(IntentExtraEditDialog.class, "m_rgValueType", "getM_rgValueType()Lcom/lorsaza/gphone/base/widget/constraint/blRadioGroup;")};
      COMPANION = new IntentExtraEditDialog.Companion();
      // The class name serves both as fragment tag and as prefix of the argument keys, so
      // KEY_INDEX is "unnamed.IntentExtraEditDialog.i".
      FRAGMENT_TAG = IntentExtraEditDialog.class.getName();
      KEY_INDEX = FRAGMENT_TAG.concat(".i");
      KEY_KEY = FRAGMENT_TAG.concat(".k");
      KEY_VALUE = FRAGMENT_TAG.concat(".v");
      KEY_VALUE_TYPE = FRAGMENT_TAG.concat(".t");
   }

   public IntentExtraEditDialog() {
      // One ownerProvider, derived from this fragment, is shared by the store, factory and extras
      // suppliers so all three read the same owner; ViewModelLazy builds ExtraViewModel from them
      // on the first getModel call.
      FragmentSupplier fragmentSupplier = new FragmentSupplier(this);
      ValueProvider ownerProvider = ChannelHelper.async(new StoreOwnerSupplier(fragmentSupplier));
      KClass viewModelClass = ReflectionHelper.createKotlinClass(IntentExtraEditDialog.ExtraViewModel.class);
      ViewModelStoreSupplier storeSupplier = new ViewModelStoreSupplier(ownerProvider);
      CreationExtrasSupplier extrasSupplier = new CreationExtrasSupplier(ownerProvider);
      FactorySupplier factorySupplier = new FactorySupplier(this, ownerProvider);
      this.viewModel$delegate = new ViewModelLazy(viewModelClass, storeSupplier, factorySupplier, extrasSupplier);
      // View lookups by id, each resolved against the dialog through its PROPERTIES entry.
      this.edKey$delegate = Base64Utils.viewById(R.id.key);
      this.edValue$delegate = Base64Utils.viewById(R.id.value);
      this.rgValueType$delegate = Base64Utils.viewById(R.id.value_type);
   }

   // Maps a value-type radio button id to the stored value type
   public static int typeFromViewId(int viewId) {
      // Ids not listed here fall back to 1 (string). This must stay the inverse of the switch in
      // setupViews.
      int type;
      if (viewId == R.id.vt_string) {
         type = 1;
      } else if (viewId == R.id.vt_bool) {
         type = 6;
      } else if (viewId == R.id.vt_int) {
         type = 2;
      } else if (viewId == R.id.vt_long) {
         type = 3;
      } else if (viewId == R.id.vt_float) {
         type = 4;
      } else if (viewId == R.id.vt_double) {
         type = 5;
      } else {
         type = 1;
      }

      return type;
   }

   @Override
   public final void onPause() {
      // Saving before the pause keeps typed text in the saved state if the dialog is then
      // destroyed and rebuilt.
      this.saveToModel();
      super.onPause();
   }

   public final IntentExtraEditDialog.ExtraViewModel getModel() {
      return (IntentExtraEditDialog.ExtraViewModel)this.viewModel$delegate.getValue();
   }

   @Override
   public final void setupViews() {
      // Views are filled before the watchers are attached, so these setText calls do not reach the
      // watchers.
      this.getEdKey().setText(this.getModel().getKey());
      this.getEdValue().setText(this.getModel().getValue());
      blRadioGroup group = this.getRgValueType();
      int viewId;
      // Stored type to radio button; an unknown type, such as 9, selects the string button.
      switch(this.getModel().getValueType()) {
      case 2:
         viewId = R.id.vt_int;
         break;
      case 3:
         viewId = R.id.vt_long;
         break;
      case 4:
         viewId = R.id.vt_float;
         break;
      case 5:
         viewId = R.id.vt_double;
         break;
      case 6:
         viewId = R.id.vt_bool;
         break;
      default:
         viewId = R.id.vt_string;
      }

      group.check(viewId);
      String keyText = this.getModel().getKey();
      String valueText = this.getModel().getValue();
      // Sets the initial enabled state of the OK button from the model before any edit.
      this.updateOkButton(this.getModel().getValueType(), keyText, valueText);
      this.getEdKey().addTextChangedListener(new InputTextWatcher(this));
      this.getEdValue().addTextChangedListener(new SearchTextWatcher(this));
      this.getRgValueType().listener = new RadioGroupListener(1, this);
   }

   /**
    * Enables the main button only for a non-empty key and a value that fits the type: type 1 needs
    * non-empty text, types 2 to 5 must parse, so "12a" as int keeps it off, and type 6 accepts any
    * text because Boolean.parseBoolean never throws. Unknown types leave it disabled, and nothing
    * happens while mainButton is null.
    */
   public final void updateOkButton(int valueType, String keyText, String valueText) {
      View okBtn = this.mainButton;
      if (okBtn != null) {
         boolean enabled = false;
         if (keyText.length() != 0) {
            boolean valid = true;
            try {
               // Each case parses only to provoke NumberFormatException; the parsed value is
               // discarded.
               switch(valueType) {
               case 1:
                  if (valueText.length() <= 0) {
                     valid = false;
                  }
                  enabled = valid;
                  break;
               case 2:
                  Integer.parseInt(valueText);
                  enabled = valid;
                  break;
               case 3:
                  Long.parseLong(valueText);
                  enabled = valid;
                  break;
               case 4:
                  // Float.parseFloat and Double.parseDouble also accept forms such as "NaN" or
                  // "1e3", so these enable the button too.
                  Float.parseFloat(valueText);
                  enabled = valid;
                  break;
               case 5:
                  Double.parseDouble(valueText);
                  enabled = valid;
                  break;
               case 6:
                  Boolean.parseBoolean(valueText);
                  enabled = valid;
                  break;
               default:
                  break;
               }
            } catch (NumberFormatException e) {
               // an unparsable value keeps the button disabled
            }
         }

         okBtn.setEnabled(enabled);
      }
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      Context context = this.requireContext();
      // A null root with attachToRoot false returns the inflated layout itself, which the builder
      // then takes as its view.
      View view = LayoutInflater.from(context).inflate(R.layout.edit_intent_extra_dlg_frg, null, false);
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setTitle(R.string.intent_extras);
      builder.setView(view);
      builder.setNegativeButton(android.R.string.cancel, null);
      // An index of -1, the model's default, marks a new extra and shows only Add and Cancel; any
      // other index shows OK and Delete, each listener getting its own code 0, 1 or 2.
      if (this.getModel().getIdx() == -1) {
         builder.setPositiveButton(R.string.bl_add, new DialogClickListener(this, 0));
      } else {
         builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, 1));
         builder.setNeutralButton(R.string.bl_menu_delete, new DialogClickListener(this, 2));
      }

      return builder.create();
   }

   public final EditText getEdKey() {
      return (EditText)this.edKey$delegate.resolve(this, PROPERTIES[0]);
   }

   public final EditText getEdValue() {
      return (EditText)this.edValue$delegate.resolve(this, PROPERTIES[1]);
   }

   public final blRadioGroup getRgValueType() {
      return (blRadioGroup)this.rgValueType$delegate.resolve(this, PROPERTIES[2]);
   }

   public final void saveToModel() {
      IntentExtraEditDialog.ExtraViewModel keyModel = this.getModel();
      // Key and value are stored trimmed, and the index is left untouched.
      String key = StringSearchKt.trim(this.getEdKey().getText()).toString();
      // ExtraViewModel's descriptors are indexed 0 index, 1 key, 2 value, 3 type.
      DelegateProperty<Object>[] properties = IntentExtraEditDialog.ExtraViewModel.PROPERTIES;
      keyModel.key$delegate.handleStep(keyModel, properties[1], key);
      IntentExtraEditDialog.ExtraViewModel valueModel = this.getModel();
      String value = StringSearchKt.trim(this.getEdValue().getText()).toString();
      valueModel.value$delegate.handleStep(valueModel, properties[2], value);
      IntentExtraEditDialog.ExtraViewModel typeModel = this.getModel();
      // A checked id that matches no type button stores type 1.
      int valueType = typeFromViewId(this.getRgValueType().checkedId);
      Integer boxedType = valueType;
      typeModel.valueType$delegate.handleStep(typeModel, properties[3], boxedType);
   }

   public interface OnExtraChangeListener {
      void onExtraChanged(int index, String key, String value, int valueType, boolean flag);
   }

   /**
    * Keeps the edited extra's index, key, value and type in a SavedStateHandle, each read and
    * written through a delegate with its PROPERTIES descriptor.
    */
   public static final class ExtraViewModel extends ViewModel {
      public static final DelegateProperty<Object>[] PROPERTIES;
      public final StepHandler idx$delegate;
      public final StepHandler key$delegate;
      public final StepHandler value$delegate;
      public final StepHandler valueType$delegate;

      static {
         ReflectiveHandle idxProperty = new ReflectiveHandle(IntentExtraEditDialog.ExtraViewModel.class, "m_nIdx", "getM_nIdx()I");
         PROPERTIES = new DelegateProperty[]{idxProperty, new ReflectiveHandle(IntentExtraEditDialog.ExtraViewModel.class, "m_strKey", "getM_strKey()Ljava/lang/String;"), new ReflectiveHandle(IntentExtraEditDialog.ExtraViewModel.class, "m_strValue", "getM_strValue()Ljava/lang/String;"), new ReflectiveHandle(IntentExtraEditDialog.ExtraViewModel.class, "m_nValueType", "getM_nValueType()I")};
      }

      public ExtraViewModel(SavedStateHandle state) {
         // For each entry the key name is the dialog's KEY_* constant, falling back to the
         // descriptor id when null, and a default is written only when the handle lacks the key,
         // so values already in the handle are kept.
         String indexKey = IntentExtraEditDialog.KEY_INDEX;
         // Defaults: index -1 for a new extra, empty key and value, and type 1.
         Integer defaultIndex = -1;
         DelegateProperty<Object>[] properties = PROPERTIES;
         DelegateProperty indexProperty = properties[0];
         if (indexKey == null) {
            indexKey = indexProperty.getId();
         }

         if (!state.contains(indexKey)) {
            state.set(indexKey, defaultIndex);
         }

         this.idx$delegate = new SavedStateProperty<>(state, indexKey);
         String keyKey = IntentExtraEditDialog.KEY_KEY;
         DelegateProperty keyProperty = properties[1];
         if (keyKey == null) {
            keyKey = keyProperty.getId();
         }

         if (!state.contains(keyKey)) {
            state.set(keyKey, "");
         }

         this.key$delegate = new SavedStateProperty<>(state, keyKey);
         String valueKey = IntentExtraEditDialog.KEY_VALUE;
         DelegateProperty valueProperty = properties[2];
         if (valueKey == null) {
            valueKey = valueProperty.getId();
         }

         if (!state.contains(valueKey)) {
            state.set(valueKey, "");
         }

         this.value$delegate = new SavedStateProperty<>(state, valueKey);
         String valueTypeKey = IntentExtraEditDialog.KEY_VALUE_TYPE;
         Integer defaultValueType = 1;
         DelegateProperty valueTypeProperty = properties[3];
         if (valueTypeKey == null) {
            valueTypeKey = valueTypeProperty.getId();
         }

         if (!state.contains(valueTypeKey)) {
            state.set(valueTypeKey, defaultValueType);
         }

         this.valueType$delegate = new SavedStateProperty<>(state, valueTypeKey);
      }

      public final int getIdx() {
         // Stored values come back as Number and are unboxed to int.
         return ((Number)this.idx$delegate.resolve(this, PROPERTIES[0])).intValue();
      }

      public final String getKey() {
         return (String)this.key$delegate.resolve(this, PROPERTIES[1]);
      }

      public final String getValue() {
         return (String)this.value$delegate.resolve(this, PROPERTIES[2]);
      }

      public final int getValueType() {
         return ((Number)this.valueType$delegate.resolve(this, PROPERTIES[3])).intValue();
      }
   }

   public static final class Companion {
      // Shows the dialog unless one with the same tag is already attached
      public static boolean show(BaseResultFragment fragment, int index, String key, String value, int valueType) {
         boolean shown = false;
         FragmentManager manager = fragment.getParentFragmentManager();
         FragmentActivity activity = fragment.getHostActivity();
         // With no host activity or an invalid window nothing is shown and false is returned.
         if (activity != null && !blBaseGgFrgWnd.IsWndInvalid(activity)) {
            String tag = IntentExtraEditDialog.FRAGMENT_TAG;
            // An attached dialog with this tag is kept rather than stacked, and counts as shown.
            if (manager.findFragmentByTag(tag) instanceof IntentExtraEditDialog) {
               shown = true;
            } else {
               IntentExtraEditDialog dialog = new IntentExtraEditDialog();
               Pair indexPair = new Pair<>(IntentExtraEditDialog.KEY_INDEX, index);
               Pair keyPair = new Pair<>(IntentExtraEditDialog.KEY_KEY, key);
               Pair valuePair = new Pair<>(IntentExtraEditDialog.KEY_VALUE, value);
               // The four values go in under the KEY_* names that ExtraViewModel reads from its
               // SavedStateHandle.
               dialog.setArguments(BundleKt.bundleOf(indexPair, keyPair, valuePair, new Pair<>(IntentExtraEditDialog.KEY_VALUE_TYPE, valueType)));
               // The target fragment gets the result in DialogClickListener.
               dialog.attachTarget(-1, fragment);
               shown = BaseDialogFragment3.DialogShower.show(fragment, dialog, manager, tag);
            }
         }

         return shown;
      }
   }
}
