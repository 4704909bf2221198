package unnamed;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;

public final class NegateCondEditor extends RiconSwitchHolder implements ListItemHolder.OnItemClickListener {
	public NegateCondEditor(FragmentActivity context, LifecycleOwner lifecycleOwner, LinearLayout al)
	{
		super(context, lifecycleOwner, al, true);
		// Calls super directly because this class's own setClickListener throws; the click
		// handler is fixed to this editor.
		super.setClickListener(this);
	}

	@Override
	public final void onItemClick2(ListItemHolder cv){
		setCheckedState(!switchView.isChecked());
	}

	@Override
	public final void setClickListener(ListItemHolder.OnItemClickListener listener){
		throw null;
	}
}
