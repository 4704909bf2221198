package unnamed;

import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.cardview.widget.CardView;

public final class NegateCondEditor extends RiconSwitchHolder implements CardView.OnItemClickListener {
	public NegateCondEditor(FragmentActivity context, LifecycleOwner lifecycleOwner, LinearLayout al)
	{
		super(context, lifecycleOwner, al, true);
		// Calls super directly because this class's own setOnItemClickListener throws; the click
		// handler is fixed to this editor.
		super.setOnItemClickListener(this);
	}

	@Override
	public final void onItemClick2(CardView cv){
		setCheckedState(!switchView.isChecked());
	}

	@Override
	public final void setOnItemClickListener(CardView.OnItemClickListener listener){
		throw null;
	}
}
