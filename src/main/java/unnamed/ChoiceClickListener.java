package unnamed;

import android.content.DialogInterface;

import java.util.List;

public final class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final ChoiceDialog owner;
    public final List items;

    public ChoiceClickListener(ChoiceDialog owner, List items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ChoiceDialog.Presenter presenter = (ChoiceDialog.Presenter) this.owner.presenter;
        presenter.submitItems(this.items);
    }
}
