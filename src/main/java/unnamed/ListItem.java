/*
 * Contract for a list entry that reports its text and state and renders itself into the image
 * views and view groups it is given. Implementations decide what each accessor returns.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public interface ListItem {
	void Destroy();
	String getName();
	String getDescription();
	boolean isSelected();
	void bindIcon(ImageView imageView);
	boolean isExpanded();
	void addTo(ViewGroup viewGroup);
	String getKey();
	String getLabel();
	boolean isReady();
	Double getRating();
	String getDisplayText(Context context);
	String getUrl();
	void setEnabled(boolean enabled);
	void bindBackground(ImageView imageView);
	void populate(ViewGroup viewGroup, ArrayList list);
}
