/*
 * Base list item holder that owns a title TextView. The title can be marked as highlighted by
 * prefixing a marker character. During construction the title view is found in the title
 * container, or inflated there if absent. setTitle and setHighlighted both re-render through
 * updateTitleView, while getTitleText reports the title without the marker.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.LifecycleOwner;

import com.lorsaza.gphone.aprofile.R;

public abstract class FieldView extends ListItemHolder {
    public String title;
    public boolean highlighted;
    public final TextView titleView;

    public FieldView(Context ctx, LifecycleOwner lifecycleOwner, View v) {
        super(ctx, lifecycleOwner, v);
        titleView = findTitleView();
    }

    public final CharSequence getTitleText() {
        String titleText = title;
        if (titleText != null) {
            return titleText;
        }
        CharSequence charSequence = titleView.getText();
        // With no stored title, reads the displayed text and strips the one-char marker that
        // updateTitleView may have added.
        if (charSequence.length() >= 1 && charSequence.toString().startsWith("\u2757")) {
            return charSequence.subSequence(1, charSequence.length());
        }
        return charSequence;
    }

    public FieldView(Context ctx, LifecycleOwner lifecycleOwner, ViewGroup root, boolean attachToRoot) {
        // Inflated with attachToRoot false so the holder gets the row view itself; it is added to
        // root afterwards only on request.
        super(ctx, lifecycleOwner, LayoutInflater.from(ctx).inflate(R.layout.field_base_view, root, false));
        if (attachToRoot) {
            root.addView(super.rootView);
        }
        titleView = findTitleView();
    }

    public void setTitle(String title) {
        this.title = title;
        updateTitleView();
    }

    public final void updateTitleView() {
        String text;
        if (highlighted) {
            if (title != null) {
                text = "\u2757" + title;
            } else {
                text = "\u2757";
            }
        } else {
            // Not highlighted: a null title clears the text.
            text = title;
        }
        titleView.setText(text);
    }

    public final TextView findTitleView() {
        TextView v = (TextView) getLastTitleChild();
        if (v == null) {
            if (getLastTitleChild() == null) {
                LayoutInflater.from(context).inflate(R.layout.field_title_text_view, titleContainer, true);
            }
            v = (TextView) getLastTitleChild();
        }
        return v;
    }

    public final void setHighlighted(boolean highlighted) {
        // Re-renders only on an actual change; setting the same value twice does nothing.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            updateTitleView();
        }
    }
}
