/*
 * Passes search progress to the owner's list filter. start and finish clear the filter with null,
 * and report filters by the typed text. Each of these does nothing while the owner has no search
 * task or no adapter.
 */
package com.lorsaza.gphone.ap.mode.ui;

import unnamed.CheckableListAdapter;
import unnamed.Worker;

public final class SearchCallback implements Worker {
    public final AddActionsWnd.ActionListFragment owner;

    public SearchCallback(AddActionsWnd.ActionListFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void start() {
        if (this.owner.searchTask != null) {
            CheckableListAdapter adapter = this.owner.adapter;
            if (adapter != null) {
                // Filtering with null clears any earlier text, so the full list shows when a
                // search begins.
                adapter.getFilter().filter(null);
            }
        }
    }

    @Override
    public final void report(String newText) {
        if (this.owner.searchTask != null) {
            CheckableListAdapter adapter = this.owner.adapter;
            if (adapter != null) {
                // Each reported text replaces the previous filter.
                adapter.getFilter().filter(newText);
            }
        }
    }

    @Override
    public final void finish() {
        if (this.owner.searchTask != null) {
            CheckableListAdapter adapter = this.owner.adapter;
            if (adapter != null) {
                adapter.getFilter().filter(null);
            }
        }
    }

    @Override
    public final boolean isCancelled() {
        return this.owner.searchTask.searchView != null;
    }
}
