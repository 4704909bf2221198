/*
 * Drop listener that moves a profile within the profile manager's list while holding its lock.
 * Only if the move happened does it save the list, after the lock is released.
 */
package unnamed;

import com.lorsaza.gphone.ap.main.CoreApp;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;
import java.util.Random;

public final class DragReorderListener implements DragSortListView.DropListener {
    public final ProfileListFrg host;

    public DragReorderListener(ProfileListFrg fragment) {
        this.host = fragment;
    }

    @Override // com.mobeta.android.dslv.DragSortListView.DropListener
    public final void drop(int from, int to) {
        boolean z;
        // Dropping an item in place changes nothing, so no save follows.
        if (from == to) {
            return;
        }
        ProfileListFrg profileListFrg = this.host;
        if (profileListFrg.adapter != null) {
            ProfileManager profileManager = profileListFrg.adapter.repo;
            synchronized (profileManager.profilesLock) {
                List<Profile2> arrayList = profileManager.profiles;
                int size = arrayList.size();
                z = false;
                // Indexes are checked against the size read under the lock. Removing and then
                // inserting at to puts the item at its target index: moving 0 to 2 in [A,B,C]
                // gives [B,C,A].
                if (from >= 0 && from < size && to >= 0 && to < size && from != to) {
                    Profile2 remove = arrayList.remove(from);
                    List<Profile2> arrayList2 = profileManager.profiles;
                    arrayList2.add(to, remove);
                    z = true;
                }
            }
            if (z) {
                Random random = CoreApp.random;
                CoreApp app = (CoreApp) BaseApp.getInstance();
                profileManager.saveProfileList(null);
            }
        }
    }
}
