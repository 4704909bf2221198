/*
 * Task listener for one volume command. On start it applies the command's stored volumes and, if
 * that fails, reports an execution error under the name of the registered "vol" action. On finish
 * it tells the dispatcher to move to the next command.
 */
package com.lorsaza.gphone.ap.wnd;

import androidx.collection.ScatterMap;

import com.lorsaza.gphone.ap.main.CoreApp;

import unnamed.ActionRegistry;
import unnamed.BaseAction;
import unnamed.BaseApp;
import unnamed.TaskRunner;
import unnamed.VolumeSetting;

public final class VolumeRestoreTask extends TaskRunner.SimpleTaskListener {
    public final SetVolumeDummyWnd.VolumeCommand callback;
    public final SetVolumeDummyWnd.Dispatcher parent;

    public VolumeRestoreTask(SetVolumeDummyWnd.Dispatcher parent,
                             SetVolumeDummyWnd.VolumeCommand callback) {
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public final void onStart() {
        // The command's extras must be a ScatterMap.MapWrapper, or the cast throws.
        if (!VolumeSetting.applyVolumes((ScatterMap.MapWrapper) callback.extras)) {
            final CoreApp app = (CoreApp) BaseApp.getInstance();
            final BaseAction action = ActionRegistry.actions.get("vol");
            // If no "vol" action is registered, the failure is not reported.
            if (action != null) {
                BaseAction.notifyExecError(app, action.getName());
            }
        }
    }

    @Override
    public final void onFinish() {
        parent.dispatchNext(false);
    }
}
