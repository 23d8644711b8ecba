/*
 * Handles the answer to a friend request made by phone number: an error shows its message as a
 * toast, and a success hides the add view and then schedules the next screen. The next screen is
 * FriendsActivity for subscribed users and LightPremiumActivity otherwise, and it gets the
 * request's phone only when no user with that phone exists yet. The timer field is shared with
 * StartActivityTask, which cancels it after the launch is posted.
 */
package family.tracker.my.activities.main;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.core.AppPreferences;
import app.callback.HTrackCallback;

import family.tracker.my.activities.family.FriendsActivity;
import family.tracker.my.activities.premium.LightPremiumActivity;

import java.util.Timer;

import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;
import tracker.tech.library.network.models.ApiFriendRequest;
import tracker.tech.library.network.models.ResponseCreateFriendRequest;

class AddFriendCallback extends HTrackCallback<ResponseCreateFriendRequest> {

    final AddFirstFriendView view;
    final String number;
    final String countryIso;
    Timer timer;

    AddFriendCallback(AddFirstFriendView view,
                                     Fragment fragment,
                                     String number,
                                     String countryIso) {
        super(fragment);
        this.view = view;
        this.number = number;
        this.countryIso = countryIso;
    }

    /**
     * When the view has no context, no toast is shown and the error goes no further.
     */
    @Override
    public void onError(SdkError error) {
        if (view.getContext() != null) {
            Toast.makeText(view.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSuccess(ApiResponse<ResponseCreateFriendRequest> response) {
        ApiFriendRequest request = response.getBody().getData();
        Context context = view.getContext();
        // Stops when the view no longer has a context, before broadcasting or scheduling anything.
        if (context == null) {
            return;
        }
        view.broadcastPhone(number, countryIso);
        AppPreferences preferences = AppPreferences.getInstance(context);
        boolean isSubscribed = preferences.isSubscribed();
        Intent intent = null;
        if (! request.getUserWithPhoneExistSafe()) {
            // This local number comes from the server's request data and shadows the number field
            // that was passed to broadcastPhone.
            String number = request.getPhone();
            intent = isSubscribed
                    ? FriendsActivity.Companion.createIntent(context, number)
                    : LightPremiumActivity.IntentFactory.createIntent(context, number);
        } else {
            intent = isSubscribed
                    ? FriendsActivity.Companion.createIntent(context, null)
                    : LightPremiumActivity.IntentFactory.createIntent(context, null);
        }
        // The next screen opens after 8 seconds (8000 ms), on a new Timer thread for each success,
        // which the task ends once it has run.
        timer = new Timer();
        timer.schedule(new StartActivityTask(this, context, intent), 8000L);

    }



}
