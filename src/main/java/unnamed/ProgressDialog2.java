/*
 * A progress dialog whose settings can be stored in fields before the dialog exists. onCreate
 * inflates the body, sets it as the dialog view and applies the stored values to the progress bar
 * before calling super.onCreate. setMessage uses whether progressBar is set to decide between
 * showing the text and holding it in pendingMessage. attached is true between onStart and onStop.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsaza.gphone.aprofile.R;

public final class ProgressDialog2 extends SafeAlertDialog
{
	public int max;

	public ProgressBar progressBar;
	public int progress;
	public int secondaryProgress;
	public int incrementBy;
	public int secondaryIncrementBy;
	public Drawable progressDrawable;
	public Drawable indeterminateDrawable;
	public CharSequence pendingMessage;
	public boolean indeterminate;

	public TextView messageView;
	public boolean attached;

	public ProgressDialog2(Context context, int theme)
	{
		super(context, theme);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		final LayoutInflater li = LayoutInflater.from(getContext());
		View body = li.inflate(R.layout.gab_spin_progress_dlg, null);
		progressBar = (ProgressBar)body.findViewById(R.id.progress);
		messageView = (TextView)body.findViewById(R.id.message);

		setView(body);

		// Only positive counts and non-null drawables are applied, so zero or null leaves the
		// layout's defaults.
		if (max > 0) {
			if (progressBar != null) {
				progressBar.setMax(max);
			} else {
				max = max;
			}
		}
		if (progress > 0) {
			// Progress is applied once the progress bar exists.
			if (progressBar != null)
				progressBar.setProgress(progress);
			else
				progress = progress;
		}
		if (secondaryProgress > 0) {
			if (progressBar != null) {
				progressBar.setSecondaryProgress(secondaryProgress);
			} else {
				secondaryProgress = secondaryProgress;
			}
		}
		if (incrementBy > 0) {
			if (progressBar != null) {
				progressBar.incrementProgressBy(incrementBy);
			} else {
				incrementBy += incrementBy;
			}
		}
		if (secondaryIncrementBy > 0) {
			if (progressBar != null) {
				progressBar.incrementSecondaryProgressBy(secondaryIncrementBy);
			} else {
				secondaryIncrementBy += secondaryIncrementBy;
			}
		}
		if (progressDrawable != null) {
			if (progressBar != null) {
				progressBar.setProgressDrawable(progressDrawable);
			} else {
				progressDrawable = progressDrawable;
			}
		}
		if (indeterminateDrawable != null) {
			if (progressBar != null) {
				progressBar.setIndeterminateDrawable(indeterminateDrawable);
			} else {
				indeterminateDrawable = indeterminateDrawable;
			}
		}
		// progressBar is assigned by now when the layout has it, so setMessage writes to
		// messageView instead of storing the text again.
		if (pendingMessage != null) {
			setMessage(pendingMessage);
		}

		// indeterminate is applied whenever the bar exists, so its false default also reaches the
		// bar.
		if (progressBar != null) {
			progressBar.setIndeterminate(indeterminate);
		} else {
			indeterminate = indeterminate;
		}

		super.onCreate(savedInstanceState);
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		attached = true;
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		attached = false;
	}

	/**
	 * Shows the message, or keeps it until the views are created.
	 */
	@Override
	public final void setMessage(CharSequence msg)
	{
		// A non-null progressBar is taken to mean the views exist, so messageView must then be
		// non-null.
		if (progressBar != null) {
			messageView.setText(msg);
		} else {
			pendingMessage = msg;
		}
	}

}
