/*
 * A fragment that edits a set-wallpaper action: an image URI field, an image preview, and optional
 * home/lock-screen checkboxes. onViewCreated loads the action from the host window and
 * refreshPreview renders it. Clicking the path or the preview launches a document picker. Picker
 * results are deferred to the fragment's next onResume by a one-shot lifecycle observer, which
 * takes read permission, resolves a file path and refreshes the preview. saveData writes the URI,
 * the path or its sentinel, and the flags back into the action, and onFieldToggled keeps at least
 * one checkbox checked.
 */
package com.lorsaza.gphone.ap.mode.ui;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.Locale;

import com.lorsaza.gphone.ap.field.CheckBoxField;
import com.lorsaza.gphone.ap.field.FieldDialogs;

import unnamed.ConfigActionFrg;
import unnamed.ErrorDialogs;
import unnamed.FieldListLayout;
import unnamed.ImageField;
import unnamed.Platform;
import unnamed.SetWallpaperAction;
import unnamed.TextField;
import unnamed.UriPaths;

public final class ConfigSetWallpaperActionFrg extends ConfigActionFrg implements FieldDialogs.FieldListener,
        FieldDialogs.ToggleListener {

   public static final int DEFAULT_FLAGS = 0;

   public TextField pathField;
   public ImageField previewField;
   public CheckBoxField homeScreenField;
   public CheckBoxField lockScreenField;
   /**
    * Action owned by the host window; read in onViewCreated and written in saveData.
    */
   public SetWallpaperAction actionData;
   /**
    * Launcher for the ACTION_OPEN_DOCUMENT intent built in onFieldClicked.
    */
   public final ActivityResultLauncher<Intent> pickLauncher;
   public Uri imageUri;
   /**
    * File path resolved from imageUri, or null; it is stored as "/no_image_real_path" when null.
    */
   public String realPath;

   public ConfigSetWallpaperActionFrg() {
      super();
      // Picker results go through applyPickedUri, which defers them the same way as the callback
      // below.
      registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> applyPickedUri(this, uri));

      final ActivityResultCallback<ActivityResult> cb = new ActivityResultCallback<>() {
         @Override
         public void onActivityResult(ActivityResult activityResult) {
            // The result is not applied right away. A lifecycle observer takes it on its first onResume
            // callback and removes itself there, so the result is applied exactly once.
            ConfigSetWallpaperActionFrg.this.getLifecycle().addObserver(new DefaultLifecycleObserver() {
               @Override
               public void onCreate(@NonNull LifecycleOwner owner) {
               }

               @Override
               public void onResume(@NonNull LifecycleOwner owner) { // once only
                  ConfigSetWallpaperActionFrg.this.getLifecycle().removeObserver(this);

                  final var result = activityResult;
                  if (result.getResultCode() == Activity.RESULT_OK) {
                     final var intent = result.getData();
                     if (intent != null) {
                        var uri = intent.getData();
                        if (uri != null) {
                           final Context context;
                           // The observer runs in onResume, when the fragment is attached, so
                           // requireContext has a context to return.
                           context = requireContext();
                           try {
                              // A persistable grant lets the URI be read later, after this screen
                              // is gone. A failure is ignored, and the URI and path are still
                              // stored.
                              context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                           } catch (Throwable ignored) {
                           }

                           final var path = UriPaths.getRealPath(context, uri);
                           imageUri = uri;
                           realPath = path;
                           refreshPreview();
                        }
                     }
                  }
               }

               @Override
               public void onPause(@NonNull LifecycleOwner owner) {
               }

               @Override
               public void onDestroy(@NonNull LifecycleOwner owner) {
               }

               @Override
               public void onStart(@NonNull LifecycleOwner owner) {
               }

               @Override
               public void onStop(@NonNull LifecycleOwner owner) {
               }
            });
         }
      };
      pickLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), cb);
   }

   public final void refreshPreview() {
      var uri = imageUri.toString();
      // A stored empty uriString parses to an empty Uri, whose string is "", so this branch shows
      // the placeholder and hides the preview.
      if (TextUtils.isEmpty(uri)) {
         pathField.setValueText(getString(2131821354));
         previewField.setImage(null, null, 0);
         previewField.setImageVisible(false);
      } else {
         {
            if (realPath != null) {
               // Shows the URI and then the path in parentheses on a second line, for example
               // "uri\n(path)".
               pathField.setValueText(new StringBuilder().append(uri).append("\n").append("(").append(realPath).append(")").toString());
            } else {
               pathField.setValueText(uri);
            }
         }

         previewField.setImage(imageUri, realPath, 200);
         previewField.setImageVisible(true);
         // The dimensions are read after setImage, so they describe the newly set image.
         previewField.setValueText(String.format(Locale.US, "%dx%d", previewField.imageWidth, previewField.imageHeight));
      }

      // The checkboxes exist only on platforms that support a lock-screen wallpaper. Flags decode
      // bitwise: FLAG_SYSTEM (1) checks home and FLAG_LOCK (2) checks lock, so 3 checks both.
      if (homeScreenField != null && lockScreenField != null) {
         boolean home, lock;

         final int flags = actionData.flags;
         home = (flags & WallpaperManager.FLAG_SYSTEM) == WallpaperManager.FLAG_SYSTEM;
         lock = (flags & WallpaperManager.FLAG_LOCK) == WallpaperManager.FLAG_LOCK;
         {
            homeScreenField.checkBox.setChecked(home);
            lockScreenField.checkBox.setChecked(lock);
         }
      }
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final var activity = requireActivity();
      final var owner = getViewLifecycleOwner();
      final var relativeView = new FieldListLayout(activity);
      {
         pathField = new TextField(activity, owner, relativeView);
         pathField.setTitle(getString(2131821077));
         pathField.setFieldListener(this);
      }
      {
         previewField = new ImageField(activity, owner, relativeView);
         previewField.setTitle(getString(2131821082));
         previewField.setFieldListener(this);
         previewField.enablePreview();
      }

      if (Platform.supportsLockScreenWallpaper()) {
         {
            homeScreenField = new CheckBoxField(activity, owner, relativeView);
            homeScreenField.setTitle(getString(2131821116));
            homeScreenField.toggleListener = this;
            homeScreenField.checkBox.setOnCheckedChangeListener(homeScreenField);
         }
         {
            lockScreenField = new CheckBoxField(activity, owner, relativeView);
            lockScreenField.setTitle(getString(2131821198));
            lockScreenField.toggleListener = this;
            lockScreenField.checkBox.setOnCheckedChangeListener(lockScreenField);
         }
      }
      return relativeView;
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      // The host must be a ConfigActionWnd holding a SetWallpaperAction; otherwise the casts throw
      // ClassCastException.
      var wnd = (ConfigActionWnd) requireActivity();
      actionData = (SetWallpaperAction) wnd.action;
      imageUri = Uri.parse(actionData.uriString);
      // The sentinel maps back to null, so refreshPreview shows the URI alone.
      realPath = actionData.realPath.equals("/no_image_real_path") ? null : actionData.realPath;
      refreshPreview();
   }

   @Override
   public final void saveData() {
      String uri = imageUri.toString();
      String path = realPath;
      if (uri == null) {
         actionData.uriString = "";
         actionData.realPath = "/no_image_real_path";
      } else {
         actionData.uriString = uri;
         actionData.realPath = path == null ? "/no_image_real_path" : path;
      }

      if (homeScreenField != null && lockScreenField != null) {
         int flags;
         flags = 0;
         // The flags are rebuilt from the checkboxes: only lock checked gives FLAG_LOCK (2), both
         // give 3, and none falls back to 3.
         if (homeScreenField.checkBox.isChecked()) {
            flags |= WallpaperManager.FLAG_SYSTEM;
         }
         if (lockScreenField.checkBox.isChecked()) {
            flags |= WallpaperManager.FLAG_LOCK;
         }

         final int defaultFlags = WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK;
         if (flags == 0) {
            flags = defaultFlags;
         }

         var data = actionData;
         // Only 1, 2 or 3 can reach here, so this keeps the stored flags within those three
         // values.
         if (flags == 0 || (flags != WallpaperManager.FLAG_SYSTEM && flags != WallpaperManager.FLAG_LOCK && flags != defaultFlags)) {
            flags = defaultFlags;
         }
         data.flags = flags;
      }
      // Marks the data as saved for the base class.
      dataSaved = true;
   }

   /**
    * Called by the photo-picker callback. A null URI, such as a cancelled pick, is dropped after
    * the observer removes itself.
    */
   public static void applyPickedUri(@NonNull final ConfigSetWallpaperActionFrg frg, final Uri uri) {
      frg.getLifecycle().addObserver(new DefaultLifecycleObserver() {
         @Override
         public void onCreate(@NonNull LifecycleOwner owner) {
         }

         @Override
         public void onResume(@NonNull LifecycleOwner owner) { // once only
            frg.getLifecycle().removeObserver(this);

            if (uri != null) {
               final Context context;
               context = frg.requireContext();
               try {
                  context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
               } catch (Throwable ignored) {
               }

               final var path = UriPaths.getRealPath(context, uri);
               frg.imageUri = uri;
               frg.realPath = path;
               frg.refreshPreview();
            }
         }

         @Override
         public void onPause(@NonNull LifecycleOwner owner) {
         }

         @Override
         public void onDestroy(@NonNull LifecycleOwner owner) {
         }

         @Override
         public void onStart(@NonNull LifecycleOwner owner) {
         }

         @Override
         public void onStop(@NonNull LifecycleOwner owner) {
         }
      });
   }

   @Override
   public final void onFieldToggled(FieldDialogs field) {
      // Field callbacks can arrive while the fragment is detached; in that case nothing is
      // changed.
      if (getActivity() == null) {
         return;
      }

      if (homeScreenField != null && lockScreenField != null) {
         if (field == homeScreenField || field == lockScreenField) {
            // Unchecking the last box re-checks both, matching the default that saveData falls
            // back to.
            if (!(homeScreenField.checkBox.isChecked() || lockScreenField.checkBox.isChecked())) {
               homeScreenField.checkBox.setChecked(true);
               lockScreenField.checkBox.setChecked(true);
            }
         }
      }
   }

   @Override
   public final void onFieldClicked(FieldDialogs field) {
      if (getActivity() == null) {
         return;
      }

      if (field == pathField
      || field == previewField) {
         try {
            final Intent intent;
            // ACTION_OPEN_DOCUMENT yields document URIs, which can take the persistable permission
            // requested later.
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");

            // When no activity can handle the intent, launch throws and an error dialog is shown
            // instead.
            pickLauncher.launch(intent);
         } catch (Exception ignore) {
            ErrorDialogs.show(this, null, getString(2131820774));
         }
      }
   }
}
