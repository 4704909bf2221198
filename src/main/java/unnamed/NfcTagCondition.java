/*
 * Implements a rule condition that is met when the most recently scanned NFC tag is in a
 * configured list. It renders the list as a short summary, a text description and JSON, and
 * rebuilds itself from JSON, dropping entries that lack an id or have bad fields. A null list
 * means nothing was configured: the condition is then invalid and its summary reads not specified.
 * Editing is delegated to a view holder cached on the row view, and the NFC permission is
 * declared.
 */
package unnamed;

import android.view.View;

import com.lorsaza.gphone.ap.trigger.ui.EditRuleWnd;
import com.lorsaza.gphone.aprofile.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NfcTagCondition extends ConditionBase implements Flag {
    /**
     * Stays null when nothing is configured. In that case toJson writes no tags key and fromJson
     * restores null.
     */
    public ArrayList<NfcHelper.NfcTag> tags;

    public NfcTagCondition() {
        this(null);
    }

    public NfcTagCondition(ArrayList<NfcHelper.NfcTag> tags) {
        this.tags = tags;
    }

    @Override public boolean isValid() {
        // A null list makes the condition invalid even on NFC-capable devices, whereas an empty
        // list passes this check.
        if (tags == null) {
            return false;
        }
        return isSupported();
    }

    public boolean isSet() {
        return true;
    }

    @Override public boolean isSupported() {
        return NfcHelper.isNfcSupported();
    }

    @Override public void scheduleNextTrigger(RuleContext ctx, PrefSnapshot prefSnapshot) {
        // No trigger time is computed; only the snapshot's setting22 flag is set.
        prefSnapshot.setting22 = true;
    }

    @Override
    public boolean matches() {
        if (tags != null && tags.size() > 0) {
            // Matching uses the list's contains method, so it depends on NfcTag equality. On a
            // match, the tag is saved again under this rule's id.
            final NfcHelper.NfcTag lastTag = NfcHelper.NfcTag.loadLastTag(false);
            if (lastTag != null && tags.contains(lastTag)) {
                NfcHelper.NfcTag.saveLastTag(ruleId, lastTag.id, lastTag.uri, lastTag.mime);
                return true;
            }
        }

        return false;
    }

    @Override public String getTypeName() {
        return "NfcTag";
    }

    @Override public String getTitle() {
        return BaseApp.getInstance().getString(R.string.cond_nfc_tag);
    }

    @Override public String getSummary() {
        if (tags == null) {
            return BaseApp.getInstance().getString(R.string.not_specified);
        }
        // At most four names are collected. For example, six tags yield the first four, which
        // joinLimited then joins.
        final ArrayList<String> names = new ArrayList<>(4);
        int idx = 0;
        for (NfcHelper.NfcTag tag : tags) {
            names.add(tag.name);
            if (++idx >= 4) {
                break;
            }
        }
        return TextFormatter.joinLimited(names) + "";
    }

    @Override public void describe(int depth, BaseApp ctx, StringBuilder sb) {
        StringUtils.appendHeader(depth, sb, ": ", getTypeName(), ", ");
        // Each line ends with a dollar sign and a newline. Tags are listed separated by commas
        // with no spaces.
        sb.append("$\n");

        if (tags != null) {
            sb.append("  tags:");
            boolean first = true;
            for (NfcHelper.NfcTag nfcTag : tags) {
                if (first) {
                    first = false;
                } else {
                    sb.append(',');
                }
                sb.append(nfcTag.toDescription());
            }
            sb.append("$\n");
        }
    }

    @Override public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("t", getTypeTag());

            // Each tag becomes an object with i for the id, plus u and m only when uri or mime is
            // non-null.
            if (tags != null) {
                JSONArray array = new JSONArray();
                for (NfcHelper.NfcTag tag : tags) {
                    JSONObject tagJson = new JSONObject();
                    try {
                        tagJson.put("i", tag.id);
                        if (tag.uri != null) {
                            tagJson.put("u", tag.uri);
                        }
                        if (tag.mime != null) {
                            tagJson.put("m", tag.mime);
                        }
                    } catch (JSONException e) {
                        // A tag that fails to serialize is left out instead of failing the whole
                        // condition.
                        tagJson = null;
                    }
                    if (tagJson != null) {
                        array.put(tagJson);
                    }
                }
                json.put("tags", array);
            }

            return json;
        } catch (JSONException e) {
            // Any other JSON failure is reported, and null is returned.
            BaseApp.reportException("nfc tag cond", e);
            return null;
        }
    }

    @Override public String getTypeTag() {
        return "nfct";
    }

    @Override public void addPermissions(PermissionSet out) {
        out.addPermission("android.permission.NFC");
    }

    @Override public void bindView(EditRuleWnd wnd, EditRuleWnd parent, View root, Profile profile) {
        BtViewHolder vh;
        Object tag = root.getTag();
        // Reuses the holder stored as the view's tag, so the view is not rebuilt; otherwise a new
        // holder is created and stored on the view.
        if (tag instanceof BtViewHolder) {
            vh = (BtViewHolder) tag;
        } else {
            vh = new BtViewHolder(wnd, parent, root);
            root.setTag(vh);
        }
        vh.bind(this, profile);
    }

    @Override public ConditionBase fromJson(JSONObject json) {
        // A null object gives a condition with no tags.
        if (json == null) {
            return new NfcTagCondition();
        }
        try {
            ArrayList<NfcHelper.NfcTag> tags = null;
            if (json.has("tags")) {
                JSONArray array = json.getJSONArray("tags");
                final int len = array.length();
                // Any tags key, even an empty array, yields a non-null list, so the result passes
                // the null check in isValid.
                tags = new ArrayList<>(len);
                for (int i = 0; i < len; ++i) {
                    final JSONObject tagJson = array.getJSONObject(i);
                    NfcHelper.NfcTag tag;
                    try {
                        // Entries without i are skipped; u and m are optional.
                        if (tagJson.has("i")) {
                            String tagId = tagJson.getString("i");
                            String uri = tagJson.has("u") ? tagJson.getString("u") : null;
                            String mime = tagJson.has("m") ? tagJson.getString("m") : null;
                            tag = new NfcHelper.NfcTag(tagId, uri, mime);
                        } else {
                            tag = null;
                        }
                    } catch (JSONException e) {
                        // a malformed tag entry is skipped
                        tag = null;
                    }
                    if (tag != null) {
                        tags.add(tag);
                    }
                }
            }
            return new NfcTagCondition(tags);
        } catch (JSONException e) {
            // If tags is not an array, or an element is not an object, the whole parse fails and
            // an empty condition is returned.
            BaseApp.reportException("parse nfc tag condition", e);
            return new NfcTagCondition();
        }
    }
}
