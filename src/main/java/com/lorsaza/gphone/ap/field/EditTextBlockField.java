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
import androidx.appcompat.app.AlertController;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.R;
import com.lorsaza.gphone.ap.variable.EditTextWithPhraseWnd;
import com.google.android.material.textfield.TextInputLayout;

import unnamed.BaseWnd;
import unnamed.FieldDialogFrg;
import unnamed.FieldListLayout;
import unnamed.TextField;
import unnamed.TextUtil;
import unnamed.ViewFinder;

/**
 * Field holding a block of text that is edited in the wq dialog. The edited value comes back
 * through onDialogResult under "cnt".
 */
public final class EditTextBlockField extends TextField implements FieldDialogs.FieldListener,
        DefaultLifecycleObserver {

   public int maxLength = 1024;
   public boolean allowSpecial;
   public String text;

   public EditTextBlockField(FragmentActivity activity, LifecycleOwner owner, FieldListLayout layout) {
      super(activity, owner, layout);
      // Calls super directly because this class's setFieldListener ignores every call.
      super.setFieldListener(this);
   }

@Override
public final void 戇(@NonNull LifecycleOwner owner) {
}

@Override
public final void 矔(@NonNull LifecycleOwner owner) {
}

@Override
public final void 蠤() {
}

@Override
public final void 蠿(@NonNull LifecycleOwner owner) {
}

@Override
public final void 鑝(@NonNull LifecycleOwner owner) {
}

@Override
public final void 鬙(@NonNull LifecycleOwner owner) {
}

   @Override
   public final void onDialogResult(@Nullable Bundle data) {
      if (data != null) {
         // A null bundle leaves the text unchanged. A bundle without "cnt" clears the text.
         var str = data.getString("cnt");
         setText(str == null ? "" : str);
      }
   }

   @Override
   public final void onFieldClicked(FieldDialogs field) {
      if (!(context instanceof BaseWnd)) {
         return;
      }

      // Set args
      final var data = new Bundle();
      // These keys ("cnt", "spe", "mc") must match the ones read in wq.鑵.
      data.putString("cnt", text);
      data.putBoolean("spe", allowSpecial);
      data.putInt("mc", maxLength);

      // Show dialog
      FieldDialogFrg.Launcher.show((BaseWnd) context, this, getTitle(), "com.lorsaza.gphone.ap.field.EditTextBlockField$wq", new wq(), data);
   }

   public final void setText(@NonNull String newVal) {
      // The stored text is trimmed. The displayed text has tabs and line breaks turned into
      // spaces, so "a\nb" shows as "a b", and is then shortened by TextUtil.ellipsize with limit
      // 48.
      text = newVal.trim();
      setValueText(TextUtil.ellipsize(48, text.replaceAll("[\\t\\n\\r]", " ")));
   }

   @Override
   public final void setTitle(String id) {
      // An unchanged title returns early. Otherwise the description is kept equal to the title.
      if (TextUtil.equal(id, getTitle().toString())) {
         return;
      }
      super.setTitle(id);
      setDescription(getTitle().toString());
   }

   @Override
   public final void setFieldListener(FieldDialogs.FieldListener l) {
      // Keeps the listener set in the constructor.
   }

   /**
    * Dialog for editing the text. OK posts the edited text under "cnt" with dialogKey. The neutral
    * button opens EditTextWithPhraseWnd instead.
    */
   public static final class wq extends FieldDialogFrg implements DialogInterface.OnClickListener, View.OnClickListener {

      public int maxLength;
      public EditText editText;

      @Override
      public final void onClick(DialogInterface dialog, int which) {
         var bundle = new Bundle();
         {
            bundle.putString("cnt", editText.getText().toString());
         }
         FieldDialogs.postDialogResult(bundle, dialogKey);
      }

      @Override
      public final void ڥ(int requestCode, int resultCode, Intent data) {
         switch (requestCode) {
            case REQUEST_PHRASE_EDIT: {
               // A cancelled result or a missing intent keeps the current text. A missing "txt"
               // extra clears it.
               if (resultCode == Activity.RESULT_OK && data != null) {
                  final String text = data.getStringExtra("txt");
                  editText.setText(text == null ? "" : text);
               }
               break;
            }

            // Request codes other than REQUEST_PHRASE_EDIT go to super.
            default:
               super.ڥ(requestCode, resultCode, data);
               break;
         }
      }

      @Override
      public final void onClick(View v) {
         final String title = this.title.toString();
         final String text = editText.getText().toString();
         final int maxLength = this.maxLength;
         final String callbackData = dialogKey;

         final Intent intent = new Intent(鱙(), EditTextWithPhraseWnd.class);
         intent.putExtra("tit", title);
         intent.putExtra("txt", text);
         intent.putExtra("max", maxLength);
         intent.putExtra("sl", false);
         intent.putExtra("cd", callbackData);
         آ(intent, REQUEST_PHRASE_EDIT, null);
      }

      @Override
      public final void onButtonsReady() {
         var btnPhrase = neutralButton;
         // neutralButton may be null, in which case no listener is attached.
         if (btnPhrase != null) {
            btnPhrase.setOnClickListener(this);
         }
      }

      @NonNull
      @Override
      public final Dialog 鑵(@Nullable Bundle savedInstanceState) {
         final var args = 鶾();
         var text = args.getString("cnt");
         boolean special = args.getBoolean("spe");
         // Defaults to 1024, the same as the field's default. The counter and the length filter
         // share this value, so the shown limit and the enforced limit agree.
         maxLength = args.getInt("mc", 1024);

         var relativeContext = ソ();
         var rootView = LayoutInflater.from(relativeContext).inflate(2131493001, null, false);
         {
            TextInputLayout til;
            til = (TextInputLayout) ViewFinder.find(rootView, R.id.til);
            til.setCounterMaxLength(maxLength);
         }
         {
            editText = (EditText) ViewFinder.find(rootView, R.id.text);
            editText.setHint(title);
            // setFilters replaces any filters the layout gave the EditText.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
            editText.setText(text);
         }

         var builder = new AlertDialog.Builder(relativeContext);
         AlertController.AlertParams params = builder.矔;
         params.鬙 = title;
         params.鷚 = rootView;
         builder.鑝(android.R.string.ok, this);
         builder.鬙(android.R.string.cancel, null);
         if (special) {
            builder.驤(2131821408, null);
         }
         return builder.矔();
      }

      /**
       * Identifies the phrase editor's result in ڥ.
       */
      private static final int REQUEST_PHRASE_EDIT = 1002;
      public static final int dialogId = 0;
   }
}
