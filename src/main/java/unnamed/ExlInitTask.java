/*
 * When the task runner starts it, refreshes the notification summary through NotificationHelper2.
 */
package unnamed;

public final class ExlInitTask extends TaskRunner.SimpleTaskListener {
    @Override
    public final void onStart() {
        NotificationHelper2.updateSummary();
    }
}
