package rating;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AnalyticsNames;
import family.tracker.my.R;

/**
 * Asks the user to rate the app. "Rate" broadcasts {@link AnalyticsNames#yesReviewClick}, on which
 * the main screen opens the store's review flow; "Not now" only closes the dialog.
 */
public class RateDialog extends Dialog {

    public RateDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        findViewById(R.id.rateYesButton).setOnClickListener(v -> {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(new Intent(AnalyticsNames.yesReviewClick));
            dismiss();
        });
        findViewById(R.id.rateNoButton).setOnClickListener(v -> dismiss());
    }
}
