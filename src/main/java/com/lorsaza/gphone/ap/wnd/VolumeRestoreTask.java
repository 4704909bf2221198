package com.lorsaza.gphone.ap.wnd;

import com.lorsaza.gphone.ap.main.CoreApp;

import unnamed.ActionRegistry;
import unnamed.BaseAction;
import unnamed.BaseApp;
import unnamed.TaskRunner;
import unnamed.VolumeSetting;

/**
 * Applies stored volumes when started, and tells the parent state when finished.
 */
public final class VolumeRestoreTask extends TaskRunner.SimpleTaskListener {
    public final SetVolumeDummyWnd.VolumeCommand callback;
    public final SetVolumeDummyWndState parent;

    public VolumeRestoreTask(SetVolumeDummyWndState parent,
                             SetVolumeDummyWnd.VolumeCommand callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
        // On failure, an error is shown under the name of the "vol" action. Nothing is shown if
        // that action is not registered.
        if (!VolumeSetting.applyVolumes(callback.extras)) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final BaseAction action = ActionRegistry.actions.get("vol");
            if (action != null) {
                BaseAction.showError(app, action.getName());
            }
        }
    }

    @Override
    public final void onFinish() {
        // This runs whether or not applying the volumes succeeded.
        parent.setFinished(false);
    }
}
