/*
 * Launches the task's intent from the task's context; StartActivityTask posts it to the UI thread.
 */
package family.tracker.my.activities.main;

class StartActivityRunnable implements Runnable {

    final StartActivityTask task;

    StartActivityRunnable(StartActivityTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.context.startActivity(task.intent);
    }
}
