/*
 * Shows one row per family member with an arrive switch and a leave switch for this place, and
 * sends each change to the server. Binding reads the switch states from the shared subscriptions
 * list. A change sends both switch values through FamilyNetworkManager, and a successful reply is
 * merged back into that same list, so later binds show it. An error redraws every row from the
 * list as it was. The caller owns the list, and it is changed in place.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.callback.HTrackCallback;
import app.core.AppPreferences;
import family.tracker.my.R;
import tracker.location.model.ApiResponse;
import tracker.location.model.MemberItem;
import tracker.location.model.SdkError;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.Place;
import tracker.tech.library.network.models.PlaceSubscription;
import tracker.tech.library.network.models.RequestSubscribeToPlace;

/**
 * The family members of a place's editor, each with an arrive and a leave switch: whether the user
 * is told when that member arrives at or leaves the place. A switch change is saved at once, as a
 * new subscription or as a change of the member's existing one.
 */
public class MembersAdapter extends RecyclerView.Adapter<MembersAdapter.MemberHolder> {

    private final List<MemberItem> members;
    private final Context context;
    private final Place place;
    /**
     * Shared with the caller and updated in place by replaceOrAdd after each successful save;
     * every bind and every save reads from it.
     */
    private final ArrayList<PlaceSubscription> subscriptions;
    /**
     * Passed to HTrackCallback with each request.
     */
    private final Fragment host;

    public MembersAdapter(List<MemberItem> members, Context context, Place place,
                          ArrayList<PlaceSubscription> subscriptions, Fragment host) {
        this.members = members;
        this.context = context;
        this.place = place;
        this.subscriptions = subscriptions;
        this.host = host;
    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    @Override
    public MemberHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MemberHolder(LayoutInflater.from(context).inflate(R.layout.item_member, parent, false));
    }

    @Override
    public void onBindViewHolder(MemberHolder holder, int position) {
        MemberItem member = members.get(position);
        holder.name.setText(member.getName());
        // Listeners are cleared before setChecked, so restoring a recycled row's switches does not
        // fire the previous member's listener and send a save for the wrong member.
        holder.arrive.setOnCheckedChangeListener(null);
        holder.leave.setOnCheckedChangeListener(null);
        holder.arrive.setChecked(PlaceSubscription.Companion.isArriveAllowed(subscriptions, member.getUserId()));
        holder.leave.setChecked(PlaceSubscription.Companion.isLeaveAllowed(subscriptions, member.getUserId()));
        // One listener serves both switches and reads both at call time, so a request always
        // carries the pair. For example, turning arrive on while leave stays off sends
        // arrive=true, leave=false.
        CompoundButton.OnCheckedChangeListener listener =
                (button, checked) -> saveSubscription(member, holder.arrive.isChecked(), holder.leave.isChecked());
        holder.arrive.setOnCheckedChangeListener(listener);
        holder.leave.setOnCheckedChangeListener(listener);
    }

    /**
     * Creates the member's subscription to this place, or changes the one the member has. On an
     * error the switches go back to the saved state.
     */
    private void saveSubscription(MemberItem member, boolean arrive, boolean leave) {
        long userId = AppPreferences.getInstance(context).getUserId();
        // Looked up again on every change, so a subscription added by an earlier successful save
        // is found and passed with the request.
        PlaceSubscription existing = PlaceSubscription.Companion.getByUserId(subscriptions, member.getUserId());
        RequestSubscribeToPlace request =
                new RequestSubscribeToPlace(userId, member.getUserId(), place.getPlaceId(), arrive, leave);
        FamilyNetworkManager.getInstance(context).subscribeToPlace(existing, request, new HTrackCallback<PlaceSubscription>(host) {
            @Override
            public void onError(SdkError error) {
                Toast.makeText(context, error.getMessage(), Toast.LENGTH_SHORT).show();
                // Rebinds every row from subscriptions, which a failed save leaves as it was, so
                // the switches show the saved state again.
                notifyDataSetChanged();
            }

            @Override
            public void onSuccess(ApiResponse<PlaceSubscription> response) {
                // Merging the server's copy into the shared list means the next bind of this row,
                // and the next lookup in saveSubscription, use the saved values.
                PlaceSubscription.Companion.replaceOrAdd(subscriptions, response.getData());
            }
        });
    }

    /**
     * Finds the name view and the two switches once per inflated row.
     */
    public class MemberHolder extends RecyclerView.ViewHolder {
        TextView name;
        Switch arrive;
        Switch leave;

        MemberHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.member_name);
            arrive = itemView.findViewById(R.id.member_arrive);
            leave = itemView.findViewById(R.id.member_leave);
        }
    }
}
