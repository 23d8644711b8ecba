/*
 * Runs on the timer's thread when the delay ends: it posts a StartActivityRunnable to the UI
 * thread of the view's MainActivity, then cancels the callback's timer, which ends that thread
 * after this run.
 */
package family.tracker.my.activities.main;

import android.content.Context;
import android.content.Intent;

import java.util.TimerTask;

class StartActivityTask extends TimerTask {
    final AddFriendCallback callback;
    final Context context;
    final Intent intent;

    StartActivityTask(AddFriendCallback callback, Context context, Intent intent) {
        super();
        this.callback = callback;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        MainActivity activity = (MainActivity) callback.view.getContext();
        activity.runOnUiThread(new StartActivityRunnable(this));
        callback.timer.cancel();
    }
}
