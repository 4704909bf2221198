package unnamed;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.lorsaza.gphone.base.gab.wnd.blBaseGgFrgWnd;

import java.util.ArrayList;

/**
 * Lists the permissions in PermissionRegistry that apply to this Android version. A row shows the
 * permission's name, the reason it was registered with and the subclass's getDescription text, and
 * is checked while the permission is granted. Tapping a row that is not granted asks for it, in
 * the system dialog or on the settings screen that grants it; the rows are checked again on resume.
 */
public abstract class PermissionsBaseWnd extends blBaseGgFrgWnd implements AdapterView.OnItemClickListener {
	public static final int REQUEST_CODE = 1;
	public final ArrayList<ProxyListener> items = new ArrayList<>();
	public ListView listView;

	/** One row of the list: a registered permission and its reason. */
	public static final class ProxyListener {
		public final String permission;
		public final CharSequence reason;

		public ProxyListener(String permission, CharSequence reason) {
			this.permission = permission;
			this.reason = reason;
		}
	}

	/** Text shown under the reason of the permission, or null for none. */
	public abstract String getDescription(ProxyListener proxy);

	@Override
	public Object CreateAdManager() {
		return null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final ArrayList<CharSequence> texts = new ArrayList<>();
		for (PermissionRegistry.Entry entry : PermissionRegistry.ENTRIES) {
			// 0 means no bound on that side.
			if (entry.minSdk > Build.VERSION.SDK_INT || (entry.maxSdk != 0 && entry.maxSdk < Build.VERSION.SDK_INT)) {
				continue;
			}
			final ProxyListener item = new ProxyListener(entry.permission, entry.label);
			items.add(item);
			final SpannableStringBuilder text = new SpannableStringBuilder(PermissionUtils.getPermissionLabel(this, entry.permission));
			text.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (!TextUtils.isEmpty(entry.label)) {
				text.append('\n').append(entry.label);
			}
			final String desc = getDescription(item);
			if (!TextUtils.isEmpty(desc)) {
				text.append('\n').append(desc);
			}
			texts.add(text);
		}
		listView = new ListView(this);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, texts));
		listView.setOnItemClickListener(this);
		setContentView(listView);
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshStates();
	}

	public final void refreshStates() {
		for (int i = 0; i < items.size(); i++) {
			listView.setItemChecked(i, PermissionUtils.isPermissionGranted(this, items.get(i).permission));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		final String permission = items.get(position).permission;
		if (!PermissionUtils.isPermissionGranted(this, permission)) {
			if (Manifest.permission.WRITE_SETTINGS.equals(permission)) {
				startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())));
			} else if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
				startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
			} else if (Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS.equals(permission)) {
				DeviceUtils2.requestIgnoreBatteryOptimization(this, null, REQUEST_CODE);
			} else if (Manifest.permission.BIND_NOTIFICATION_LISTENER_SERVICE.equals(permission)) {
				NotificationAccess.openListenerSettings(REQUEST_CODE, this);
			} else if (Manifest.permission.ACCESS_NOTIFICATION_POLICY.equals(permission)) {
				NotificationAccess.openPolicySettings(REQUEST_CODE, this);
			} else {
				ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CODE);
			}
		}
		// The tap itself toggles the check; the grant state decides it.
		refreshStates();
	}
}
