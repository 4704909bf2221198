/*
 * Activity results are not handled when they arrive. onActivityResult stores the request code,
 * result code and data, and the next onResume passes them to the overridable deliverPendingResult
 * before the superclass resumes. Clearing the pending code right after delivery stops the same
 * result from being delivered twice. The fragment also supplies a fast-scrolling list view and
 * adds a hidden text view under the list container.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

/**
 * List fragment that keeps an activity result and hands it to deliverPendingResult later.
 */
public class PendingResultFragment extends BaseFragment {
    /**
     * -1 marks that no result is pending, so a result arriving with request code -1 is never
     * delivered.
     */
    public int pendingRequestCode = -1;
    public int resultCode;
    public Intent resultData;

    @Override
    public ListView createListView() {
        FastScrollListView listView = new FastScrollListView(getActivity());
        // The helper keeps a reference to the list it serves.
        listView.fastScrollHelper = new FastScrollHelper(listView);
        return listView;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result is only stored here; onResume hands it on later.
        pendingRequestCode = requestCode;
        this.resultCode = resultCode;
        resultData = data;

        super.onActivityResult(requestCode, resultCode, data);
    }

    // Hands over a result kept by onActivityResult
    @Override
    public void onResume() {
        if (pendingRequestCode != -1) {
            // Delivery happens before super.onResume, so subclasses handle the result before the
            // base class resumes.
            deliverPendingResult(pendingRequestCode, resultCode, resultData);
            pendingRequestCode = -1;
            // Only the request code and the data are reset; resultCode keeps its last value until
            // the next result overwrites it.
            resultData = null;
        }

        super.onResume();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // If this id is missing or the view found is not a LinearLayout, no text view is added.
        View listContainer = view.findViewById(16711682);
        if (listContainer instanceof LinearLayout) {
            FragmentActivity activity = getActivity();
            LinearLayout listContainer2 = (LinearLayout) listContainer;
            TextView textView = new TextView(activity);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18F);
            FrameLayout.LayoutParams layRam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // The text view gets an 8 dp top margin and wrapped width and height.
            layRam.setMargins(0, DisplayUtils.dpToPxInt(8), 0, 0);
            listContainer2.addView(textView, layRam);
            // The text view starts GONE, so it takes no layout space.
            textView.setVisibility(View.GONE);
        }

        return view;
    }

    /**
     * Called from onResume at most once per stored result.
     */
    public void deliverPendingResult(int requestCode, int resultCode, Intent resultData) {
        // for child class override
    }
}
