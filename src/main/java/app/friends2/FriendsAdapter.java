/*
 * RecyclerView adapter that shows a mixed list of section headings, friends, incoming requests,
 * invites and non-friend placeholders. getItemViewType maps each item type to an int from 0 to 4,
 * onCreateViewHolder turns that int into a layout and holder class, and onBindViewHolder fills the
 * holder according to its class. Request rows call FamilyNetworkManager to confirm or unfollow,
 * and on success ask the host fragment to reload if it is still attached. Friend rows record the
 * long-pressed position, which the host reads through getLongPressPosition when handling the
 * context menu item that FriendHolder adds. A single extras bundle is shared by both analytics
 * clicks and cleared before each use.
 */
package app.friends2;

import app.callback.HTrackCallback;
import app.core.StringUtils;
import app.friends.FamilyFragment;
import app.util.AnalyticsNames;
import app.util.ImageUtils;

import android.content.Context;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.github.ivbaranov.mli.MaterialLetterIcon;

import kotlin.Unit;

import family.tracker.my.R;

import java.util.List;

import tracker.location.model.ApiResponse;
import tracker.location.model.FriendItem;
import tracker.location.model.SdkError;
import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseFriends;

public class FriendsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; every position passed in by the RecyclerView indexes straight into this
     * list.
     */
    private List<FriendItem> items;
    private Context context;
    private FamilyFragment host;
    /**
     * Written only by a friend row's long-click listener, so it holds the last row long-pressed,
     * not necessarily the one now selected.
     */
    private int longPressPosition;
    private int clickedPosition;
    /**
     * One bundle reused across clicks; each click clears it first so keys from an earlier event
     * are not logged again.
     */
    private Bundle extras = new Bundle();

    public FriendsAdapter(List<FriendItem> items, Context context, FamilyFragment host) {
        this.items = items;
        this.context = context;
        this.host = host;
    }

    public int getLongPressPosition() {
        return longPressPosition;
    }

    public void setClickedPosition(int position) {
        clickedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Four heading types share view type 0 and get a TextHolder. Any type not listed falls
        // through to -1, which matches no branch in onCreateViewHolder.
        if(items.get(position).getType() == FriendItem.ItemType.MainTextForFriends ||
                items.get(position).getType() == FriendItem.ItemType.SecondTextForFriend ||
                items.get(position).getType() == FriendItem.ItemType.TextForMyInvites ||
                items.get(position).getType() == FriendItem.ItemType.TextForRequestFriends)
            return 0;
        if (items.get(position).getType() == FriendItem.ItemType.Friend)
            return 1;
        if (items.get(position).getType() == FriendItem.ItemType.RequestFriend)
            return 2;
        if (items.get(position).getType() == FriendItem.ItemType.InviteFriend)
            return 3;
        if (items.get(position).getType() == FriendItem.ItemType.NotFriend)
            return 4;
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder == null)
            return;
        // Dispatch is by holder class, not item type, so Friend and InviteFriend rows, which share
        // FriendHolder, take the same branch.
        if (holder instanceof TextHolder) {
            TextHolder hld = (TextHolder) holder;

            if (items.get(position).getType() == FriendItem.ItemType.MainTextForFriends) {
                hld.title.setText(context.getResources().getString(R.string.family_main_text));
                hld.title.setTextSize(22);
            }
            if (items.get(position).getType() == FriendItem.ItemType.TextForMyInvites) {
                hld.title.setText(context.getResources().getString(R.string.family_my_invite));
                hld.title.setTextSize(22);
            }
            if (items.get(position).getType() == FriendItem.ItemType.TextForRequestFriends) {
                hld.title.setText(context.getResources().getString(R.string.family_requests));
                hld.title.setTextSize(22);
            }
        } else if (holder instanceof RequestHolder) {
            RequestHolder hld = (RequestHolder) holder;
            hld.name.setText(items.get(position).getName());
            hld.letterIcon.setLetter(items.get(position).getName());
            // The letter icon is made visible on every bind because holders are recycled and an
            // earlier bind may have hidden it.
            hld.letterIcon.setLetterColor(context.getResources().getColor(R.color.white));
            hld.letterIcon.setShapeColor(context.getResources().getColor(R.color.transparent));
            hld.letterIcon.setVisibility(View.VISIBLE);
            // With an icon URL the remote image loads and the letter is hidden; without one a
            // marker drawable picked by position loads and the letter stays on top of it.
            if (items.get(position).getIcon() != null) {
                ImageUtils.loadImageFromUrl(context, hld.avatar, items.get(position).getIcon());
                hld.letterIcon.setVisibility(View.GONE);
            }
            else {
                ImageUtils.loadImageFromResource(context, hld.avatar, ImageUtils.getCropMarkerIcon(position));
            }
            // The listener captures the bind-time position and reads the item when clicked, so it
            // acts on whatever item is then at that index.
            hld.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    extras.clear();
                    extras.putString("item_name", "ClickConfirmSubscribe");
                    host.mFirebaseAnalytics.logEvent(AnalyticsNames.myFamilyEvent, extras);

                    FriendItem item = items.get(position);
                    // Confirmation is keyed by the item's label, while decline below uses the
                    // friend request id.
                    FamilyNetworkManager.getInstance(context.getApplicationContext()).confirmSubscribe(item.getLabel(), new HTrackCallback<ResponseFriends>(host) {
                        @Override
                        public void onError(SdkError error) {
                            // The response may arrive after the fragment is detached, when
                            // host.getContext() returns null, so the toast is shown only while it
                            // is added.
                            if (host.isAdded())
                                Toast.makeText(host.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(ApiResponse<ResponseFriends> response) {
                            // The host reloads its data, which is how the accepted request leaves
                            // the list; the adapter does not change items itself.
                            if (host.isAdded())
                                host.reloadData();
                        }
                    });
                }
            });
            hld.declineButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    extras.clear();
                    extras.putString("item_name", "ClickNotConfirmSubscribe");
                    host.mFirebaseAnalytics.logEvent(AnalyticsNames.myFamilyEvent, extras);

                    FriendItem item = items.get(position);
                    // Declining goes through unfollow with the request id, and on success reloads
                    // the host just as accepting does.
                    FamilyNetworkManager.getInstance(context.getApplicationContext()).unfollow(item.getFriendRequestId(), new HTrackCallback<Unit>(host) {
                        @Override
                        public void onError(SdkError error) {
                            if (host.isAdded())
                                Toast.makeText(host.getContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onSuccess(ApiResponse<Unit> response) {
                            if (host.isAdded())
                                host.reloadData();
                        }
                    });
                }
            });
        } else if (holder instanceof FriendHolder) {
            FriendHolder hld = (FriendHolder) holder;
            String name = "";
            // Falls back to the phone number when the name is empty; for example, an item with
            // name "" and phone "123" shows "123" as both text and letter source.
            if (StringUtils.isEmpty(items.get(position).getName()))
                name = items.get(position).getPhone();
            else
                name = items.get(position).getName();
            hld.name.setText(name);
            hld.letterIcon.setLetter(name);
            hld.letterIcon.setLetterColor(context.getResources().getColor(R.color.white));
            hld.letterIcon.setShapeColor(context.getResources().getColor(R.color.transparent));
            hld.letterIcon.setVisibility(View.VISIBLE);
            if (items.get(position).getIcon() != null) {
                ImageUtils.loadImageFromUrl(context, hld.avatar, items.get(position).getIcon());
                hld.letterIcon.setVisibility(View.GONE);
            }
            else {
                ImageUtils.loadImageFromResource(context, hld.avatar, ImageUtils.getCropMarkerIcon(position));
            }
            // Remember which friend was long-pressed so the context menu can act on it
            hld.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    setClickedPosition(position);
                    longPressPosition = position;
                    // Returning false leaves the long click unconsumed, so Android goes on to show
                    // the context menu after the position has been recorded.
                    return false;
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 gets the heading layout; the values here must stay in step with
        // getItemViewType.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_text_element, parent, false);
            return new TextHolder(view);
        }
        // Friend and invite rows share the standard layout and FriendHolder, so both get the
        // delete context menu.
        if (viewType == 1 || viewType == 3) {

            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_standart_element, parent, false);
            return new FriendHolder(view);
        }
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_request_element, parent, false);
            return new RequestHolder(view);
        }
        if (viewType == 4) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.not_friends, parent, false);
            return new NotFriendHolder(view);
        }

        // Reached only for view type -1, from an item type that getItemViewType does not list.
        return null;
    }

    /**
     * Registers itself as the row's context menu listener, so every friend or invite row offers
     * the menu.
     */
    public class FriendHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        TextView name;
        MaterialLetterIcon letterIcon;
        ImageView avatar;

        public FriendHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name_element);
            letterIcon = itemView.findViewById(R.id.image_element);
            avatar = itemView.findViewById(R.id.profileImageView);
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
            // Adds one item in group 0 with id 103 and the delete label; the handler that receives
            // it can find the row through getLongPressPosition, since the long-click listener ran
            // before the menu opened.
            contextMenu.add(0, 103, 0, R.string.place_delete);
        }
    }

    /**
     * Only looks up its layout; onBindViewHolder has no branch for this class, so these rows show
     * the inflated layout unchanged.
     */
    public class NotFriendHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;

        public NotFriendHolder(View itemView) {
            super(itemView);

            layout = itemView.findViewById(R.id.not_friends_layout);
        }
    }

    /**
     * Holds the two buttons whose click listeners onBindViewHolder sets again on every bind.
     */
    public class RequestHolder extends RecyclerView.ViewHolder {

        TextView name;
        MaterialLetterIcon letterIcon;
        ImageView avatar;
        ImageButton acceptButton;
        ImageButton declineButton;

        public RequestHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.mame_request_element);
            letterIcon = itemView.findViewById(R.id.image_request_element);
            avatar = itemView.findViewById(R.id.profileImageView);
            acceptButton = itemView.findViewById(R.id.buttonYes);
            declineButton = itemView.findViewById(R.id.buttonNo);
        }
    }
    /**
     * Used for all four heading types; the bind step sets its text and a size of 22 only for three
     * of them.
     */
    public class TextHolder extends RecyclerView.ViewHolder {

        TextView title;

        public TextHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text_for_item);
        }
    }

}
