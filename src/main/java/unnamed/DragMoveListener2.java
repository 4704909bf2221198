/*
 * Reorders a list after a drag-sort drop, with kind choosing the owner: 0 a ProfileStateEditor's
 * states, 1 a ConfigCondListFrg's ruleStates, any other value an EditCellTowerListWnd's towers.
 */
package unnamed;

import com.lorsaza.gphone.ap.trigger.ui.EditCellTowerListWnd;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;

public final class DragMoveListener2 implements DragSortListView.DropListener {
    public final int kind;
    public final Object target;

    public DragMoveListener2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void drop(int from, int to) {
        switch (kind) {
            case 0:
                final ProfileStateEditor st = (ProfileStateEditor) target;
                if (from == to) {
                    return;
                }
                final ArrayList states = st.states;
                final int nstates = states.size();
                // update states
                if (from >= 0 && from < nstates && to >= 0 && to < nstates) {
                    if (from != to) {
                        // The dirty flag is raised only when an item actually moves.
                        st.dirty = true;
                        states.add(to, states.remove(from));
                    }
                }
                st.getAdapter().notifyDataSetChanged();
                return;
            case 1:
                final ConfigCondListFrg ccl = (ConfigCondListFrg) target;
                if (from == to) {
                    return;
                }
                final ArrayList ruleStates = ccl.ruleStates;
                final int nRuleStates = ruleStates.size();

                if (from >= 0 && from < nRuleStates && to >= 0 && to < nRuleStates) {
                    if (from != to) {
                        ccl.dirty = true;
                        ruleStates.add(to, ruleStates.remove(from));
                    }
                }

                ccl.getAdapter().notifyDataSetChanged();
                return;
            default:

                final EditCellTowerListWnd ctlw = (EditCellTowerListWnd) target;
                if (from == to) {
                    return;
                }

                final ArrayList towers = ctlw.towers;
                final int stCount = towers.size();
                if (from >= 0 && from < stCount && to >= 0 && to < stCount) {
                    towers.add(to, towers.remove(from));
                }
                ctlw.adapter.notifyDataSetChanged();
        }
    }
}
