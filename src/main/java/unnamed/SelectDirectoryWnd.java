/*
 * Directory picker screen that returns an absolute path in the "selected_dir" extra with
 * RESULT_FIRST_USER, or RESULT_CANCELED on cancel. onCreate gathers storage roots, wires the
 * buttons and list, then hands the start directory to navigateTo. navigateTo is the central step:
 * it lists subdirectories into subDirs and dirNames, updates currentDir and the path label,
 * replaces the DirectoryObserver, and refreshes the confirm button and options menu. The menu
 * offers folder creation through the nested dialog and, with two or more roots, checkable items
 * that jump between roots.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.MutableScatterMap;
import androidx.fragment.app.FragmentManager;

import com.lorsaza.gphone.aprofile.R;
import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class SelectDirectoryWnd extends blBaseGgFrgWnd {
	/**
	 * Dialog fragment that must be hosted by SelectDirectoryWnd; on OK it creates a folder with
	 * the typed name inside the host's currentDir.
	 */
	public static class CreateFolderDialog extends DialogHelper {
		public static final int DEFAULT_REQUEST = 0;
		public EditText mFolderNameEdit;

		@SuppressLint("InflateParams")
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Argument "n" carries the host's newDirName and may be null, leaving the field empty.
			final String defaultFolderName = getArguments().getString("n");

			final SelectDirectoryWnd thiz = (SelectDirectoryWnd) getActivity();
			final View contentView = thiz.getLayoutInflater().inflate(
					R.layout.gab_select_dir_create_folder_dlg, null, false);
			mFolderNameEdit = ViewFinder.findView(contentView, R.id.folder_name);
			mFolderNameEdit.setText(defaultFolderName);
			ViewHelper.showKeyboardWhenAttached(mFolderNameEdit, thiz);

			final AlertDialog.Builder builder = new AlertDialog.Builder(thiz);
			builder.setTitle(R.string.bab_create_folder_name);
			builder.setView(contentView);
			builder.setNegativeButton(android.R.string.cancel, null);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The activity is fetched again at click time; if the fragment is detached it
					// is null and the click does nothing.
					final SelectDirectoryWnd thiz = (SelectDirectoryWnd) getActivity();
					if (null != thiz) {
						final String folderName = mFolderNameEdit.getText().toString().trim();
						// errorId stays at the generic error unless mkdir succeeds. A null
						// currentDir or a failed mkdir keeps it, an existing name gives "already
						// exists", and an unwritable currentDir gives "no write access".
						int errorId = R.string.bab_create_folder_error;
						if (null != folderName && null != thiz.currentDir && thiz.currentDir.canWrite()) {
							final File newFolder = new File(thiz.currentDir, folderName);
							if (!newFolder.exists()) {
								if (newFolder.mkdir()) {
									errorId = 0;
								}
							} else {
								errorId = R.string.bab_create_folder_error_already_exists;
							}
						} else if (null != thiz.currentDir && (!thiz.currentDir.canWrite())) {
							errorId = R.string.bab_create_folder_error_no_write_access;
						}

						// A positive id shows a toast. Success only stores the name in newDirName,
						// so the next dialog is prefilled with it; the list is not refreshed here.
						if (errorId > 0) {
							AppUtils.showToastFromResource(thiz, errorId,
									Toast.LENGTH_LONG);
						} else {
							thiz.newDirName = folderName;
						}
					}
				}
			});

			final AlertDialog dlg = builder.create();

			// Allow input
			Window window = dlg.getWindow();
			if (null != window) {
				window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}

			return dlg;
		}
	}

	/**
	 * Bookmark menu item ids start here and rise by one per storage root, so two roots give ids
	 * 100 and 101.
	 */
	private static final int MENU_BOOKMARK_BASE = 100;
	/**
	 * Null until onCreate accepts init_dir or navigateTo lists a directory successfully.
	 */
	public File currentDir;
	public ArrayList<String> dirNames;
	public ArrayAdapter<String> adapter;
	/**
	 * List clicks use the clicked position as an index into this array.
	 */
	public File[] subDirs;
	public TextView selectedFolderView;
	public ListView directoryList;
	public Button confirmButton;
	public Button cancelButton;
	public ImageButton navUpButton;
	/**
	 * Default name for the create-folder dialog, first read from the "new_dir_name" extra.
	 */
	public String newDirName;
	/**
	 * Watches currentDir. It is replaced on each navigation, stopped in onPause and restarted in
	 * onResumeFragments.
	 */
	public DirectoryObserver dirObserver;
	/**
	 * Maps each root path, which is also its menu title, to the directory to open when that root
	 * is picked. It starts at the root or its matching storage root and is updated on switching
	 * away.
	 */
	public final MutableScatterMap<String, String> storageRoots = new MutableScatterMap<>();
	/**
	 * Stays null when fewer than two roots exist, which disables the bookmark handling in the menu
	 * callbacks.
	 */
	public ArrayList<MenuItem> bookmarkMenuItems;

	/**
	 * Accepts null; it gates confirmation, the create-folder item and the start-directory
	 * fallback.
	 */
	public static boolean isWritableDir(File dir) {
		return null != dir && dir.isDirectory() && dir.canRead() && dir.canWrite();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gab_select_dir_wnd);

		File sdCardRoot = null;
		try {
			// Any Throwable leaves sdCardRoot null, so no primary root is registered.
			sdCardRoot = Environment.getExternalStorageDirectory();
		} catch (Throwable ignored) {
		}

		String sdCardRootPath = null;
		if (null != sdCardRoot) {
			sdCardRootPath = sdCardRoot.getAbsolutePath();
			storageRoots.set(sdCardRootPath, sdCardRootPath);
		}
		// The SD card path is added only if it differs from the primary root. Its value is the
		// first external storage root whose path starts with it, or the SD path itself if none
		// does.
		String sdCardPath = StoragePaths.getSdCardPath(true);
		if (null != sdCardPath && !sdCardPath.equals(sdCardRootPath)) {
			String rootPath = sdCardPath;
			for (File root : StoragePaths.getExternalStorageRoots(this)) {
				if (root.getAbsolutePath().startsWith(sdCardPath)) {
					rootPath = root.getAbsolutePath();
					break;
				}
			}

			storageRoots.set(sdCardPath, rootPath);
		}

		SetSupportActionBar(R.id.toolbar_top);
		final ActionBar supportActionBar = getSupportActionBar();
		if (null != supportActionBar) {
			supportActionBar.setDisplayHomeAsUpEnabled(true);
		}

		String initPath = getIntent().getStringExtra("init_dir");
		if (null != initPath) {
			currentDir = new File(initPath);
			// An init_dir that is missing or unwritable is dropped, so the fallback below applies.
			if (!currentDir.exists() || !currentDir.canWrite()) {
				currentDir = null;
			}
		}

		newDirName = getIntent().getStringExtra("new_dir_name");
		confirmButton = (Button) getView(R.id.btnConfirm);
		cancelButton = (Button) getView(R.id.btnCancel);
		navUpButton = (ImageButton) requireView(R.id.btnNavUp);
		navUpButton.setImageResource(ThemeAttrs2.isDarkTheme(this) ? R.drawable.gab_navigation_up : R.drawable.gab_navigation_up_w);
		selectedFolderView = (TextView) getView(R.id.txtvSelectedFolder);
		directoryList = (ListView) getView(R.id.directoryList);
		{
			View footer = requireView(R.id.footer);
			footer.setVisibility(View.VISIBLE);
			confirmButton.setVisibility(View.VISIBLE);
			confirmButton.setText(android.R.string.ok);
			confirmButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isWritableDir(currentDir)) {
						String selectedPath = null != currentDir ? currentDir.getAbsolutePath() : null;

						Intent result = new Intent();
						if (selectedPath != null) {
							result.putExtra("selected_dir", currentDir.getAbsolutePath());
						}
						// Success is reported as RESULT_FIRST_USER rather than RESULT_OK, so
						// callers must test for that code.
						setResult(RESULT_FIRST_USER, result);
						finish();
					}
				}
			});
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setText(android.R.string.cancel);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
		}

		directoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check ignores positions outside the current subDirs array.
				if (subDirs != null && position >= 0 && position < subDirs.length) {
					navigateTo(subDirs[position]);
				}
			}
		});

		navUpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// At the filesystem root getParentFile returns null, so the button does nothing.
				if (currentDir != null) {
					File parent = currentDir.getParentFile();
					if (parent != null) {
						navigateTo(parent);
					}
				}
			}
		});

		dirNames = new ArrayList<>();
		// The adapter is backed by dirNames itself, so navigateTo must refill this same list and
		// call notifyDataSetChanged rather than replace it.
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, dirNames);
		directoryList.setAdapter(adapter);

		// Load initial dir
		File rootDir = currentDir;
		// Fallback order is init_dir, then external storage if writable, then "/". Confirm stays
		// disabled if "/" is not writable.
		if (null == rootDir) {
			try {
				rootDir = Environment.getExternalStorageDirectory();
			} catch (Throwable ignored) {
			}
			if (!isWritableDir(rootDir)) {
				rootDir = new File("/");
			}
		}
		navigateTo(rootDir);
	}

	@Override
	public NativeAdHolder CreateAdManager() {
		return null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Create folder
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.gab_select_dir_wnd, menu);
		MenuItem newFolderMenuItem = menu.findItem(R.id.new_folder_item);
		if (null != newFolderMenuItem) {
			boolean darkTheme;
			ActionBar supportActionBar = getSupportActionBar();
			Context context;
			// The action bar's themed context decides the icon when available. Otherwise
			// colorPrimary is used, with 0 meaning unresolved and falling back to the activity
			// theme. A bar colour judged dark makes darkTheme false and selects gab_action_add_w.
			if (null != supportActionBar && null != (context = supportActionBar.getThemedContext())) {
				darkTheme = ThemeAttrs2.isDarkTheme(context);
			} else {
				int actionBarBackgroundColor = ThemeAttrs2.getThemeColor(this, R.attr.colorPrimary, 0);
				if (actionBarBackgroundColor == 0) {
					darkTheme = ThemeAttrs2.isDarkTheme(this);
				} else {
					// Check brightness of the action bar background color
					darkTheme = !ColorUtilsHelper.isDarkColor(actionBarBackgroundColor);
				}
			}
			newFolderMenuItem.setIcon(darkTheme ? R.drawable.gab_action_add : R.drawable.gab_action_add_w);
		}

		// Add storage roots to menu
		if (storageRoots.getSize() >= 2) {
			bookmarkMenuItems = new ArrayList<>(storageRoots.getSize());

			int menuIndex = MENU_BOOKMARK_BASE;
			for (final String rootName : storageRoots.new MapWrapper().getKeys()) {
				MenuItem rootMenuItem = menu.add(Menu.NONE, menuIndex, 999, rootName);
				rootMenuItem.setCheckable(true);
				menuIndex++;
				bookmarkMenuItems.add(rootMenuItem);
			}
		}

		return true;
	}

	@Override
	public void onDestroy() {
		// Only the reference is dropped here; stopping the watch is done in onPause.
		dirObserver = null;

		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		if (id == R.id.new_folder_item) {
			// Open create folder dialog unless it is already shown
			String defaultName = newDirName;
			FragmentManager fragmentManager = getSupportFragmentManager();
			// The "cam$grw" tag keeps a second dialog from opening. The item counts as handled
			// even when no dialog is shown.
			if (null == fragmentManager.findFragmentByTag("cam$grw") && !blBaseGgFrgWnd.IsWndInvalid(this)) {
				CreateFolderDialog dialog = new CreateFolderDialog();
				Bundle args = new Bundle();
				args.putString("n", defaultName);
				dialog.setArguments(args);
				DialogHelper.DialogShower.show(this, dialog, fragmentManager, "cam$grw");
			}
			return true;
		} else if (bookmarkMenuItems != null) {
			// Handle storage root selection
			for (MenuItem rootMenuItem : bookmarkMenuItems) {
				// Before leaving, the current directory is stored under its own root, so returning
				// to that root resumes there. For example, from /storage/emulated/0/DCIM, that
				// path becomes the primary root's value before the chosen root's value is opened.
				if (id == rootMenuItem.getItemId()) {
					// Save the last directory
					if (null != currentDir) {
						String rootPath = findRootForCurrentDir();
						if (null != rootPath) {
							storageRoots.set(rootPath, currentDir.getAbsolutePath());
						}
					}

					// Titles equal map keys, so the title looks up the target directory. A miss
					// falls through to super.onOptionsItemSelected.
					String rootPath = storageRoots.get(rootMenuItem.getTitle().toString());
					if (rootPath != null) {
						navigateTo(new File(rootPath));
						return true;
					}
				}
			}
		}

		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onPause() {
		super.onPause();

		if (null != dirObserver) {
			dirObserver.stopWatching();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		MenuItem newFolderItem = menu.findItem(R.id.new_folder_item);
		if (null != newFolderItem) {
			newFolderItem.setVisible(isWritableDir(currentDir));	// No create folder if writing is prohibited
		}

		if (null != bookmarkMenuItems) {
			// The item whose title equals the root containing currentDir is checked and the rest
			// are unchecked. With no matching root, the checked states are left as they were.
			String rootPath = findRootForCurrentDir();

			// Update checked state of menu
			if (null != rootPath) {
				for (MenuItem rootMenuItem : bookmarkMenuItems) {
					rootMenuItem.setChecked(rootMenuItem.getTitle().toString().equals(rootPath));
				}
			}
		}

		return true;
	}

	@Override
	public void onResumeFragments() {
		super.onResumeFragments();

		if (null != dirObserver) {
			dirObserver.startWatching();
		}
	}

	public void navigateTo(File dir) {
		// A null path, a non-directory or a failed listing changes nothing, but the block at the
		// end still refreshes confirm and the menu for the existing currentDir.
		if (null != dir && dir.isDirectory()) {
			// Collect immediate subdirectories
			File[] subItems = null;
			try {
				subItems = dir.listFiles();
			} catch (Throwable ignored) {
			}
			if (null != subItems) {
				// Counting first sizes subDirs exactly. The j bound in the fill loop stops an
				// overflow if a child turns into a directory between the two passes.
				int subDirCount = 0;
				// Determine the number of subdirectories
				for (File child : subItems) {
					if (child.isDirectory()) {
						subDirCount++;
					}
				}

				// Create a new array to hold subdirectories
				subDirs = new File[subDirCount];
				dirNames.clear();

				// Populate the subDirs array with actual subdirectories
				for (int i = 0, j = 0; i < subItems.length && j < subDirCount; i++) {
					if (subItems[i].isDirectory()) {
						File dirObj = subItems[i];

						subDirs[j++] = dirObj;

						// Check permissions for specific flags
						String dirName = dirObj.getName();
						boolean canRead = dirObj.canRead();
						boolean canWrite = dirObj.canWrite();

						// A readable but unwritable folder gets " (-W)", and an unreadable one
						// gets " (-R)" whatever its write state, so "Android" shown read-only
						// reads "Android (-W)".
						if (!canRead || !canWrite) {
							// If not both readable and writable, append flags
							if (canRead && !canWrite) {
								dirName += " (-W)";
							} else if (!canRead) {
								dirName += " (-R)";
							}
						}

						dirNames.add(dirName);
					}
				}

				// Sort the subdirectories alphabetically
				Arrays.sort(subDirs);
				Collections.sort(dirNames);

				// Update the current directory and view
				currentDir = dir;
				selectedFolderView.setText(dir.getAbsolutePath());
				adapter.notifyDataSetChanged();

				// Stop observing the previous directory
				if (null != dirObserver) {
					dirObserver.stopWatching();
				}

				// Observe the new directory
				dirObserver = new DirectoryObserver(this, dir.getAbsolutePath());
				dirObserver.startWatching();
			}
		}

		if (null != currentDir) {
			// "Confirm" is only enabled for a writable directory
			confirmButton.setEnabled(isWritableDir(currentDir));

			supportInvalidateOptionsMenu();
		}
	}

	public String findRootForCurrentDir() {
		if (null == currentDir) {
			return null;
		}

		String absCurrentDir = currentDir.getAbsolutePath();
		// Returns the first key in map iteration order that is a string prefix of the absolute
		// path, or null if none is.
		for (String rootPath : storageRoots.new MapWrapper().keySet()) {
			if (absCurrentDir.startsWith(rootPath)) {
				// We have a match
				return rootPath;
			}
		}

		return null;
	}
}
