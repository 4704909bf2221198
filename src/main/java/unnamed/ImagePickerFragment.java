/*
 * Edits a SetWallpaperAction held by the hosting ConfigActionWnd. It shows the image URI and
 * resolved path, a preview and, where WallpaperUtils allows it, home and lock screen checkboxes.
 * onViewCreated loads the action into imageUri and imagePath, refreshImage pushes that state and
 * the target bits into the views, and saveConfig writes them back. Tapping the path or preview
 * opens the document picker. Its result goes to an ActivityResultHandler added as a lifecycle
 * observer rather than being applied inside the callback.
 */
package unnamed;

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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.ap.mode.ui.ConfigActionWnd;
import com.lorsaza.gphone.aprofile.R;

public final class ImagePickerFragment extends BaseCondFrg implements ListItemHolder.OnItemClickListener, ListItemHolder.ItemCallback {
    public static final int DEFAULT_FLAGS = 0;
    public LifecycleGroupView pathItem;
    public SampledImageView previewView;
    public CheckItem homeScreenOption;
    public CheckItem lockScreenOption;
    public SetWallpaperAction actionConfig;
    public String imagePath;
    public Uri imageUri;
    public final ActivityResultLauncher<Intent> pickImageLauncher;

    public ImagePickerFragment() {
        registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), new androidx.core.view.inputmethod.TargetCallback(7, this));
        ActivityResultCallback activityResultCallback = new ActivityResultCallback() {
            @Override
            public final void onActivityResult(Object obj) {
                ActivityResult activityResult = (ActivityResult) obj;
                ImagePickerFragment.this.getLifecycle().addObserver(new ActivityResultHandler(ImagePickerFragment.this, activityResult));
            }
        };
        // Registered in the constructor because AndroidX requires result launchers to be
        // registered before the fragment is created.
        this.pickImageLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), activityResultCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity context = requireActivity();
        LifecycleOwner owner = getViewLifecycleOwner();

        RootLayout rootLayout = new RootLayout(context);

        pathItem = new LifecycleGroupView(context, owner, rootLayout);
        pathItem.setTitle(getString(R.string.fld_path_title));
        pathItem.setClickListener(this);

        previewView = new SampledImageView(context, owner, rootLayout);
        previewView.setTitle(getString(R.string.fld_preview_title));
        previewView.setClickListener(this);
        previewView.showTopDivider();

        // The checkboxes exist only when this check passes, and every later use checks both for
        // null first.
        if (WallpaperUtils.isWallpaperSettable()) {
            homeScreenOption = new CheckItem(context, owner, rootLayout);
            homeScreenOption.setTitle(getString(R.string.home_screen));
            // Each CheckItem is its own checkbox listener and holds this fragment in listener2.
            homeScreenOption.listener2 = this;
            homeScreenOption.checkBox.setOnCheckedChangeListener(homeScreenOption);

            lockScreenOption = new CheckItem(context, owner, rootLayout);
            lockScreenOption.setTitle(getString(R.string.lock_screen));
            lockScreenOption.listener2 = this;
            lockScreenOption.checkBox.setOnCheckedChangeListener(lockScreenOption);
        }
        return rootLayout;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // The host activity must be a ConfigActionWnd holding a SetWallpaperAction, or these casts
        // throw.
        SetWallpaperAction config = (SetWallpaperAction) ((ConfigActionWnd) requireActivity()).action;
        this.actionConfig = config;
        this.imageUri = Uri.parse(config.imagePath);
        String realPath = this.actionConfig.realPath;
        // The sentinel "/no_image_real_path" stands for no resolved path and becomes null here;
        // saveConfig maps null back to it.
        this.imagePath = realPath.equals("/no_image_real_path") ? null : realPath;
        refreshImage();
    }

    @Override
    public final void onItemChanged(ListItemHolder item) {
        if (getActivity() == null) {
            return;
        }
        if (this.homeScreenOption != null && this.lockScreenOption != null && (item == this.homeScreenOption || item == this.lockScreenOption)) {
            // At least one screen must stay selected
            if (!this.homeScreenOption.checkBox.isChecked() && !this.lockScreenOption.checkBox.isChecked()) {
                // Unchecking both re-selects both, the same choice saveConfig falls back to
                // (target 3).
                this.homeScreenOption.checkBox.setChecked(true);
                this.lockScreenOption.checkBox.setChecked(true);
            }
        }
    }

    @Override
    public final void onItemClick2(ListItemHolder item) {
        if (getActivity() == null) {
            return;
        }
        if (item == this.pathItem || item == this.previewView) {
            try {
                Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("image/*");
                this.pickImageLauncher.launch(intent);
            } catch (Exception e) {
                // Any launch failure, such as no activity handling OPEN_DOCUMENT, shows a message
                // instead of propagating.
                DialogHostFragment.show(this, null, getString(R.string.bl_no_app_found));
            }
        }
    }

    public final void refreshImage() {
        String imageUriText = this.imageUri.toString();
        // An empty URI string means no image: the summary says not specified and the preview is
        // cleared.
        if (TextUtils.isEmpty(imageUriText)) {
            this.pathItem.setSummary(getString(R.string.not_specified));
            this.previewView.loadImage(null, null, 0);
            this.previewView.setSummaryVisible(false);
        } else {
            if (this.imagePath != null) {
                // With a resolved path, the summary is the URI, a line break, then the path in
                // parentheses; URI U and path P give U, newline, (P).
                this.pathItem.setSummary(StringUtils.builderFor(imageUriText, "\n(").append(this.imagePath).append(")").toString());
            } else {
                this.pathItem.setSummary(imageUriText);
            }
            this.previewView.loadImage(this.imageUri, this.imagePath, 200);
            this.previewView.setSummaryVisible(true);
            previewView.setSummary(previewView.imageWidth + "x" + previewView.imageHeight);
        }
        if (this.homeScreenOption != null && this.lockScreenOption != null) {
            int target = this.actionConfig.target;
            // Bit 1 of target selects the home screen and bit 2 the lock screen, so 3 checks both
            // and 2 checks only the lock screen.
            this.homeScreenOption.checkBox.setChecked((target & 1) == 1);
            this.lockScreenOption.checkBox.setChecked((target & 2) == 2);
        }
    }

    @Override
    public final void saveConfig() {
        String decodedImageUri = this.imageUri.toString();
        String realPath = this.imagePath;
        SetWallpaperAction config = this.actionConfig;
        int defaultTarget = 3;
        int target = 0;
        if (decodedImageUri == null) {
            config.imagePath = "";
            config.realPath = "/no_image_real_path";
        } else {
            config.imagePath = decodedImageUri;
            // A missing path is stored as the sentinel that onViewCreated maps back to null.
            if (realPath == null) {
                realPath = "/no_image_real_path";
            }
            config.realPath = realPath;
        }
        if (this.homeScreenOption != null && this.lockScreenOption != null) {
            // Home gives 1, lock adds 2, and no selection falls back to 3, so home alone saves 1
            // and both save 3.
            if (this.homeScreenOption.checkBox.isChecked()) {
                target = 1;
            }
            if (this.lockScreenOption.checkBox.isChecked()) {
                target |= 2;
            }
            if (target == 0) {
                target = 3;
            }
            SetWallpaperAction config2 = this.actionConfig;
            config2.target = target != 0 && (target == 1 || target == 2 || target == 3) ? target : defaultTarget;
        }
        // Set even when nothing differs from the loaded values.
        this.changed = true;
    }
}
