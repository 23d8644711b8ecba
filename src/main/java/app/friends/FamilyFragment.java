package app.friends;

import tracker.location.model.ApiResponse;
import tracker.location.model.FriendItem;
import tracker.location.model.SdkError;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.callback.HTrackCallback;
import app.core.Logger;
import app.friends2.FriendsAdapter;
import app.util.AnalyticsNames;

import kotlin.Unit;

import family.tracker.my.R;
import family.tracker.my.activities.CenterLayoutManager;
import family.tracker.my.activities.addPeople.AddPeopleActivity;

import java.util.ArrayList;
import java.util.List;

import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseOK;
import tracker.tech.library.network.models.UserInfo;

import app.base.BaseFragment;

/**
 * Shows friends, incoming requests and sent invites as one list, filled by three separate network
 * calls.
 */
public class FamilyFragment extends BaseFragment {
    public static final String TAG = "c";
    /**
     * Set in newInstance and onCreateView and cleared in onDestroy, so getInstance() can return null.
     */
    private static FamilyFragment instance;
    public FirebaseAnalytics mFirebaseAnalytics;
    private Button addFriendButton;
    private FriendsAdapter friendsAdapter;
    private RecyclerView friendsRecycler;
    private FrameLayout loadingLayout;
    private View rootView;
    /**
     * This list is handed to the adapter; this class changes it in place and never reassigns it.
     */
    public List<FriendItem> items = new ArrayList<>();
    /**
     * One bundle is reused for every event, so it is cleared first to keep earlier parameters out.
     */
    Bundle eventParams = new Bundle();

    public static FamilyFragment getInstance() {
        return instance;
    }

    public static FamilyFragment newInstance() {
        FamilyFragment familyFragment = new FamilyFragment();
        instance = familyFragment;
        return familyFragment;
    }

    private void initViews() {
        setupToolbar();
        this.loadingLayout = this.rootView.findViewById(R.id.loadingLayout);
        this.friendsRecycler = this.rootView.findViewById(R.id.recycler_friends);
        this.addFriendButton = this.rootView.findViewById(R.id.buttonAddFriend);
        LinearLayoutManager centerLayoutManager = new CenterLayoutManager(getContext());
        centerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.friendsRecycler.setLayoutManager(centerLayoutManager);
        this.friendsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        addMainText();
        // The adapter gets this.items, the same list that reloadData and updateItems later change.
        this.friendsAdapter = new FriendsAdapter(this.items, getContext(), this);
        this.friendsRecycler.setAdapter(this.friendsAdapter);
        this.addFriendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FamilyFragment.this.eventParams.clear();
                FamilyFragment.this.eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClickInviteButton");
                FamilyFragment.this.mFirebaseAnalytics.logEvent(AnalyticsNames.myFamilyEvent, FamilyFragment.this.eventParams);
                Intent intent = new Intent(FamilyFragment.this.getContext().getApplicationContext(), AddPeopleActivity.class);
                intent.putExtra("FROM", "Friend");
                FamilyFragment.this.getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        // Item 103 acts on the row last long-pressed in the adapter. Only invites and friends are
        // handled; other row types fall through to super.
        if (menuItem.getItemId() == 103) {
            FriendItem friendItem = this.items.get(this.friendsAdapter.getLongPressPosition());
            if (friendItem.getType() == FriendItem.ItemType.InviteFriend) {
                this.eventParams.clear();
                this.eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClickDeleteMyInvite");
                this.mFirebaseAnalytics.logEvent(AnalyticsNames.myFamilyEvent, this.eventParams);
                // A pending invite is withdrawn by its request id. A successful withdrawal reloads
                // the whole list.
                FamilyNetworkManager.getInstance(getContext().getApplicationContext()).unfollowRequest(friendItem.getFriendRequestId(), new HTrackCallback<Unit>(this) {
                    @Override
                    public void onError(SdkError sdkError) {
                        if (FamilyFragment.this.isVisible()) {
                            Toast.makeText(FamilyFragment.this.getContext().getApplicationContext(), sdkError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<Unit> apiResponse) {
                        if (FamilyFragment.this.isVisible()) {
                            FamilyFragment.this.reloadData();
                        }
                    }
                });
            } else if (friendItem.getType() == FriendItem.ItemType.Friend) {
                this.eventParams.clear();
                this.eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ClickDeleteFriend");
                this.mFirebaseAnalytics.logEvent(AnalyticsNames.myFamilyEvent, this.eventParams);
                // A friend is removed by friend id, then the list is reloaded.
                FamilyNetworkManager.getInstance(getContext().getApplicationContext()).unsubscribe(friendItem.getFriendId(), new HTrackCallback<ResponseOK>(this) {
                    @Override
                    public void onError(SdkError sdkError) {
                        if (FamilyFragment.this.isVisible()) {
                            Toast.makeText(FamilyFragment.this.getContext().getApplicationContext(), sdkError.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onSuccess(ApiResponse<ResponseOK> apiResponse) {
                        if (FamilyFragment.this.isVisible()) {
                            FamilyFragment.this.reloadData();
                        }
                    }
                });
            }
        }
        return super.onContextItemSelected(menuItem);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // rootView must be set before initViews, because every findViewById call goes through it.
        this.rootView = layoutInflater.inflate(R.layout.fragment_family, viewGroup, false);
        instance = this;
        // This must come before initViews, since the click listeners log through it.
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(getContext().getApplicationContext());
        initViews();
        reloadData();
        registerForContextMenu(this.friendsRecycler);
        return this.rootView;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the toolbar home item is handled here. Returning true consumes it.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        requireActivity().getOnBackPressedDispatcher().onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Swaps in local contact names for matching phones. It changes nothing unless the
     * READ_CONTACTS permission is granted.
     */
    public void fillContactNames(List<UserInfo> list) {
        if (isAdded()) {
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity().getApplicationContext(), "android.permission.READ_CONTACTS") == PackageManager.PERMISSION_GRANTED) {
                String[] projection = {"display_name"};
                for (int i = 0; i < list.size(); i++) {
                    String phone = list.get(i).getPhone();
                    Logger.debug(TAG, "changeNames: " + list.get(i));
                    if (phone != null) {
                        // Matches on the contact phone column. Only the first matching row is
                        // used, and users with no phone keep their own name.
                        Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, "data1=?", new String[]{list.get(i).getPhone()}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            list.get(i).setName(cursor.getString(0));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns -1 if no item has that type.
     */
    public int indexOfItemType(FriendItem.ItemType itemType) {
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).getType() == itemType) {
                return i;
            }
        }
        return -1;
    }

    public void showList() {
        this.friendsRecycler.setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
    }

    public void loadFriends() {
        FamilyNetworkManager.getInstance(getContext().getApplicationContext()).getSubscribeUsers(new HTrackCallback<List<UserInfo>>(this) {
            @Override
            public void onError(SdkError sdkError) {
                FamilyFragment.this.updateItems(null, "Not connection");
                FamilyFragment.this.notifyAdapterChanged();
                if (FamilyFragment.this.isVisible()) {
                    Toast.makeText(FamilyFragment.this.getActivity(), sdkError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ApiResponse<List<UserInfo>> apiResponse) {
                // A response without data leaves the list and the loading view as they are.
                if (apiResponse == null || apiResponse.getData() == null) {
                    return;
                }
                FamilyFragment.this.updateItems(apiResponse.getData(), "reset Friends");
            }
        });
    }

    public void loadInvites() {
        FamilyNetworkManager.getInstance(getContext().getApplicationContext()).getRequestSubscribers(new HTrackCallback<List<UserInfo>>(this) {
            @Override
            public void onError(SdkError sdkError) {
                FamilyFragment.this.updateItems(null, "Not connection");
                FamilyFragment.this.notifyAdapterChanged();
                if (FamilyFragment.this.isVisible()) {
                    Toast.makeText(FamilyFragment.this.getActivity(), sdkError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ApiResponse<List<UserInfo>> apiResponse) {
                if (apiResponse == null || apiResponse.getData() == null) {
                    return;
                }
                FamilyFragment.this.updateItems(apiResponse.getData(), "reset InviteFriends");
            }
        });
    }

    public void loadRequests() {
        FamilyNetworkManager.getInstance(getContext().getApplicationContext()).getRequestFollowers(new HTrackCallback<List<UserInfo>>(this) {
            @Override
            public void onError(SdkError sdkError) {
                FamilyFragment.this.updateItems(null, "Not connection");
                FamilyFragment.this.notifyAdapterChanged();
                if (FamilyFragment.this.isVisible()) {
                    Toast.makeText(FamilyFragment.this.getActivity(), sdkError.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onSuccess(ApiResponse<List<UserInfo>> apiResponse) {
                if (apiResponse == null || apiResponse.getData() == null) {
                    return;
                }
                FamilyFragment.this.updateItems(apiResponse.getData(), "reset RequestFriends");
            }
        });
    }

    public void setupToolbar() {
        // toolbar is inherited from BaseFragment
        this.toolbar = this.rootView.findViewById(R.id.toolbarFriends);
        ((AppCompatActivity) getActivity()).setSupportActionBar(this.toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
    }

    public void addMainText() {
        this.items.add(new FriendItem(FriendItem.ItemType.MainTextForFriends));
    }

    public void notifyAdapterChanged() {
        this.friendsAdapter.notifyDataSetChanged();
    }

    /**
     * The main text row must be present before the loads run, because invites are placed relative
     * to it. The three responses may arrive in any order.
     */
    public void reloadData() {
        showLoading();
        this.items.clear();
        notifyAdapterChanged();
        addMainText();
        loadFriends();
        loadRequests();
        loadInvites();
    }

    public void updateItems(List<UserInfo> list, String kind) {
        // The second argument picks the branch, so these strings must match the ones the loaders
        // pass.
        if (kind.equals("Not connection")) {
            this.friendsAdapter.notifyDataSetChanged();
        } else if (kind.equals("reset Friends")) {
            fillContactNames(list);
            for (int i = 0; i < list.size(); i++) {
                UserInfo userInfo = list.get(i);
                this.items.add(new FriendItem(userInfo, FriendItem.ItemType.Friend, null));
            }
            // An empty friend list gets a placeholder row.
            if (list.size() == 0) {
                this.items.add(new FriendItem(FriendItem.ItemType.NotFriend));
            }
            this.friendsAdapter.notifyDataSetChanged();
        } else if (kind.equals("reset RequestFriends")) {
            if (list.size() > 0) {
                fillContactNames(list);
                // The header goes to the top of the list. Each request goes in at index 1, which
                // reverses the order: [A,B] becomes header, B, A.
                this.items.add(0, new FriendItem(FriendItem.ItemType.TextForRequestFriends));
            }
            for (int i = 0; i < list.size(); i++) {
                UserInfo userInfo = list.get(i);
                this.items.add(1, new FriendItem(userInfo, FriendItem.ItemType.RequestFriend, userInfo.getCode()));
            }
            this.friendsAdapter.notifyDataSetChanged();
        } else {
            // The header takes the main text's slot, and each invite goes in just after the
            // header. [Main] with [X,Y] becomes header, Y, X, Main.
            int indexOfItemType = indexOfItemType(FriendItem.ItemType.MainTextForFriends);
            if (list.size() > 0) {
                fillContactNames(list);
                this.items.add(indexOfItemType, new FriendItem(FriendItem.ItemType.TextForMyInvites));
            }
            for (int i = 0; i < list.size(); i++) {
                this.items.add(indexOfItemType + 1, new FriendItem(list.get(i), FriendItem.ItemType.InviteFriend, null));
            }
            this.friendsAdapter.notifyDataSetChanged();
        }
        showList();
    }

    public void showLoading() {
        this.friendsRecycler.setVisibility(View.GONE);
        this.loadingLayout.setVisibility(View.VISIBLE);
    }
}
