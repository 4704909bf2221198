/*
 * A text field whose value is edited in a dialog. A click packs the current text, the special flag
 * and the maximum length into arguments and shows EditTextDialog. When OK is pressed, the dialog
 * posts the edited text keyed by its dialogKey, and that result reaches onDialogResult and
 * setText. When special input is allowed, a neutral button in the dialog opens
 * EditTextWithPhraseWnd for a result, and the returned text replaces the dialog's content.
 */
package com.lorsaza.gphone.ap.field;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.ap.variable.EditTextWithPhraseWnd;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.BaseWnd;
import unnamed.FieldDialogFrg;
import unnamed.FieldListLayout;
import unnamed.TextField;
import unnamed.TextUtil;
import unnamed.ViewFinder;

/**
 * Field holding a block of text that is edited in EditTextDialog. The edited value comes back
 * through onDialogResult under "cnt".
 */
public final class EditTextBlockField extends TextField implements FieldDialogs.FieldListener,
        DefaultLifecycleObserver {

   /**
    * Also the fallback the dialog uses when "mc" is missing.
    */
   public int maxLength = 1024;
   /**
    * When true, the dialog gets a neutral button that opens the phrase editor.
    */
   public boolean allowSpecial;
   /**
    * Full trimmed value; the row only displays a shortened one-line form.
    */
   public String text;

   public EditTextBlockField(FragmentActivity activity, LifecycleOwner owner, FieldListLayout layout) {
      super(activity, owner, layout);
      // Calls the superclass directly, because the override below ignores later calls; this makes
      // the field its own listener.
      super.setFieldListener(this);
   }

@Override
public final void onCreate(@NonNull LifecycleOwner owner) {
}

@Override
public final void onResume(@NonNull LifecycleOwner owner) {
}

@Override
public final void onPause(@NonNull LifecycleOwner owner) {
}

@Override
public final void onDestroy(@NonNull LifecycleOwner owner) {
}

@Override
public final void onStart(@NonNull LifecycleOwner owner) {
}

@Override
public final void onStop(@NonNull LifecycleOwner owner) {
}

   @Override
   public final void onDialogResult(@Nullable Bundle data) {
      // A null bundle leaves the text unchanged, while a missing "cnt" clears it to an empty
      // string.
      if (data != null) {
         var str = data.getString("cnt");
         setText(str == null ? "" : str);
      }
   }

   @Override
   public final void onFieldClicked(FieldDialogs field) {
      // The dialog launcher needs a BaseWnd host, so a click in any other host does nothing.
      if (!(context instanceof BaseWnd)) {
         return;
      }

      // Set args
      final var data = new Bundle();
      // These keys ("cnt", "spe", "mc") must match the ones read in EditTextDialog.onCreateDialog.
      data.putString("cnt", text);
      data.putBoolean("spe", allowSpecial);
      data.putInt("mc", maxLength);

      // Show dialog
      FieldDialogFrg.Launcher.show((BaseWnd) context, this, getTitle(), "com.lorsaza.gphone.ap.field.EditTextBlockField$EditTextDialog", new EditTextDialog(), data);
   }

   public final void setText(@NonNull String newVal) {
      // Trimmed before storing. The display replaces tabs and line breaks with spaces and passes
      // the result through TextUtil.ellipsize with 48; for example "  a\nb " is stored as "a\nb"
      // and shown as "a b".
      text = newVal.trim();
      setValueText(TextUtil.ellipsize(48, text.replaceAll("[\\t\\n\\r]", " ")));
   }

   @Override
   public final void setTitle(String id) {
      // An unchanged title returns early; otherwise the description is kept equal to the title.
      if (TextUtil.equal(id, getTitle().toString())) {
         return;
      }
      super.setTitle(id);
      setDescription(getTitle().toString());
   }

   /**
    * Ignoring external listeners keeps dialog clicks and results routed to this field.
    */
   @Override
   public final void setFieldListener(FieldDialogs.FieldListener l) {
      // Keeps the listener set in the constructor.
   }

   public static final class EditTextDialog extends FieldDialogFrg implements DialogInterface.OnClickListener, View.OnClickListener {

      public int maxLength;
      public EditText editText;

      @Override
      public final void onClick(DialogInterface dialog, int which) {
         var bundle = new Bundle();
         {
            // Posted under "cnt" with this dialog's dialogKey, which is the pairing onDialogResult
            // relies on. Cancel has no listener and posts nothing.
            bundle.putString("cnt", editText.getText().toString());
         }
         FieldDialogs.postDialogResult(bundle, dialogKey);
      }

      @Override
      public final void onActivityResult(int requestCode, int resultCode, Intent data) {
         switch (requestCode) {
            case REQUEST_PHRASE_EDIT: {
               // A cancelled or empty result keeps the current content, while a missing "txt"
               // extra clears it.
               if (resultCode == Activity.RESULT_OK && data != null) {
                  final String text = data.getStringExtra("txt");
                  editText.setText(text == null ? "" : text);
               }
               break;
            }

            default:
               super.onActivityResult(requestCode, resultCode, data);
               break;
         }
      }

      @Override
      public final void onClick(View v) {
         // Values are copied into extras for the phrase editor; "cd" carries the dialogKey and
         // "max" carries the same limit the edit box enforces.
         final String title = this.title.toString();
         final String text = editText.getText().toString();
         final int maxLength = this.maxLength;
         final String callbackData = dialogKey;

         final Intent intent = new Intent(getActivity(), EditTextWithPhraseWnd.class);
         intent.putExtra("tit", title);
         intent.putExtra("txt", text);
         intent.putExtra("max", maxLength);
         intent.putExtra("sl", false);
         intent.putExtra("cd", callbackData);
         startActivityForResult(intent, REQUEST_PHRASE_EDIT, null);
      }

      @Override
      public final void onButtonsReady() {
         // neutralButton is null unless the neutral button was added, i.e. only when "spe" was
         // true. Replacing the button's own click listener sends the click to onClick(View)
         // instead of the dialog's default handling, which would dismiss the dialog.
         var btnPhrase = neutralButton;
         if (btnPhrase != null) {
            btnPhrase.setOnClickListener(this);
         }
      }

      @NonNull
      @Override
      public final Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
         final var args = requireArguments();
         var text = args.getString("cnt");
         boolean special = args.getBoolean("spe");
         // A missing "mc" falls back to 1024, the same default as the field.
         maxLength = args.getInt("mc", 1024);

         var relativeContext = requireContext();
         var rootView = LayoutInflater.from(relativeContext).inflate(2131493001, null, false);
         {
            TextInputLayout til;
            til = (TextInputLayout) ViewFinder.find(rootView, R.id.til);
            // The counter and the LengthFilter below use the same limit, so input stops exactly
            // where the counter is full.
            til.setCounterMaxLength(maxLength);
         }
         {
            editText = (EditText) ViewFinder.find(rootView, R.id.text);
            editText.setHint(title);
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            editText.setText(text);
         }

         var builder = new AlertDialog.Builder(relativeContext);
         builder.setTitle(title);
         builder.setView(rootView);
         builder.setPositiveButton(android.R.string.ok, this);
         builder.setNegativeButton(android.R.string.cancel, null);
         if (special) {
            builder.setNeutralButton(2131821408, null);
         }
         return builder.create();
      }

      /**
       * Identifies the phrase editor's result in onActivityResult.
       */
      private static final int REQUEST_PHRASE_EDIT = 1002;
      public static final int dialogId = 0;
   }
}
