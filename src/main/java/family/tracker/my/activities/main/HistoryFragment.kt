/*
 * Shows the location history of one user, chosen in a spinner, as the list side of a parent
 * MainMapFragment. Every action casts parentFragment to MainMapFragment, so the fragment must be
 * hosted as its child. onCreateView inflates and binds the views and gets analytics.
 * onActivityCreated then rebinds the views, builds the spinner, list and toolbar, and selects the
 * parent's current user. Choosing a user shows the loading layout and asks the parent to load that
 * user; the parent sends the results back through showLocations. Clicking an item moves the map to
 * that point and counts toward a premium prompt for unsubscribed users.
 */
package family.tracker.my.activities.main

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.Spinner

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.facebook.FacebookSdk
import com.google.firebase.analytics.FirebaseAnalytics

import app.core.AppPreferences
import app.userspinner.UserSpinnerAdapter
import app.util.AnalyticsNames
import app.util.AppUtils
import ui.decoration.DividerDecoration

import family.tracker.my.R
import family.tracker.my.activities.main.adapter.HistoryItemAdapter
import family.tracker.my.activities.premium.PremiumActivity

import tracker.tech.library.network.models.ResponceListLocations
import tracker.tech.library.network.models.UserInfo

class HistoryFragment : Fragment() {

    /**
     * Created in setupSpinner, so showLocations or shareLocation called before onActivityCreated
     * throws UninitializedPropertyAccessException.
     */
    lateinit var adapter: HistoryItemAdapter
    lateinit var spinnerAdapter: UserSpinnerAdapter
    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar
    @BindView(R.id.recyclerView)
    lateinit var recyclerView: RecyclerView
    @BindView(R.id.userSpinner)
   lateinit var userSpinner: Spinner
    @BindView(R.id.loadingLayout)
    lateinit var loadingLayout: FrameLayout
    @BindView(R.id.noLoadedLayout)
    lateinit var noLoadedLayout: FrameLayout

    /**
     * Replaced on each spinner selection with the adapter's item at that position.
     */
    var selectedUser: UserInfo? = null

    /**
     * Set in onCreateView; every logEvent call uses ?., so events fired before then are silently
     * skipped.
     */
    var analytics: FirebaseAnalytics? = null
        private set
    val analyticsParams = Bundle()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        bindViews()
        setupSpinner()

        // The spinner is filled from the parent presenter's user list; the cast throws
        // ClassCastException if the parent is not a MainMapFragment.
        selectCurrentUser((parentFragment as MainMapFragment).getPresenter().getUsers())
    }

    /**
     * The adapter is filled and position 0 selected first. Each position whose user id equals the
     * parent's selected user id is then selected in turn, so the last match wins. Example: ids [a,
     * b, c] with b selected gives matches [1] and selection 1. With no match, position 0 stays
     * selected.
     */
    private fun selectCurrentUser(usersList: List<UserInfo>) {
        spinnerAdapter.setUsersAndGetSelectedPosition(usersList)
        userSpinner.setSelection(0)
        val matchingPositions: MutableList<Int> = mutableListOf()
        for (i in usersList.indices) {
            val userId = usersList[i].getUserId()
            val selectedUserId = (parentFragment as MainMapFragment).getSelectedUser()?.getUserId()
            if (userId == selectedUserId) {
                matchingPositions.add(i)
            }
        }
        for (i in matchingPositions) {
            userSpinner.setSelection(i)
        }
    }

    private fun setupSpinner() {
        spinnerAdapter = UserSpinnerAdapter(requireActivity(), R.layout.view_spinner_user)
        userSpinner.dropDownWidth = AppUtils.getMinScreenSize(context)
        userSpinner.adapter = spinnerAdapter

        userSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                analyticsParams.clear()
                analyticsParams.putString("item_name", "SpinnerUserSelected")
                analytics?.logEvent(AnalyticsNames.historyActivityEvent, analyticsParams)

                // Loading is shown, the map cleared and the animation stopped before the parent
                // selects the new user, so the previous user's track does not stay visible while
                // loading.
                showLoading()
                (parentFragment as MainMapFragment).clearMap()
                val item = spinnerAdapter.getItem(position)
                (parentFragment as MainMapFragment).stopAnimation()
                selectedUser = item
                (parentFragment as MainMapFragment).selectUser(item)
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(DividerDecoration(requireActivity()))

        adapter = HistoryItemAdapter(requireContext(), this)
        adapter.setItemClickListener { view, pos ->
            analyticsParams.clear()
            analyticsParams.putString("item_name", "HistoryItemClick")
            analytics?.logEvent(AnalyticsNames.historyActivityEvent, analyticsParams)

            // The parent gets adapter.toLocationIndex(pos) rather than pos, because the adapter
            // maps its row positions to indexes in the location list.
            val loc = adapter.getLocationForPosition(pos)
            (parentFragment as MainMapFragment).setHistoryPosition(adapter.toLocationIndex(pos))
            (parentFragment as MainMapFragment).stopAnimation()
            (parentFragment as MainMapFragment).showLocationDetails(loc)

            val preferences: AppPreferences = AppPreferences.getInstance(context)
            // The counter is stored in preferences, so it persists between sessions. When it
            // reaches 4 it resets to 0, so an unsubscribed user sees the premium screen on clicks
            // 4, 8 and so on. Subscribers also have the counter reset, but no screen opens.
            preferences.setCountPremiumShow(preferences.getCountPremiumShow() + 1)

            if (preferences.getCountPremiumShow() >= 4) {
                preferences.setCountPremiumShow(0)
                if (!AppPreferences.getInstance(context).isSubscribed()) {
                    // The intent is built with FacebookSdk's application context but started
                    // through this fragment's startActivity.
                    val startPremiumActivity = Intent(FacebookSdk.getApplicationContext(), PremiumActivity::class.java)
                    startPremiumActivity.putExtra("FROM", "fromHistory")
                    startActivity(startPremiumActivity)
                }
            }
        }
        recyclerView.setAdapter(adapter)

        toolbar.inflateMenu(R.menu.menu_place_line_user)
        // For unsubscribed users the menu's first item is hidden.
        if (!AppPreferences.getInstance(context).isSubscribed()) {
            toolbar.getMenu().getItem(0).setVisible(false)
        }
        toolbar.setOnMenuItemClickListener { item: MenuItem ->
            when (item.itemId) {
                R.id.itemRefresh -> {
                    analyticsParams.clear()
                    analyticsParams.putString("item_name", "UpdateStateClick")
                    analytics?.logEvent(AnalyticsNames.historyActivityEvent, analyticsParams)
                    (parentFragment as MainMapFragment).refreshCurrentMode()
                }
                R.id.item30Day -> {
                    analyticsParams.clear()
                    analyticsParams.putString("item_name", "Get30DaysClick")
                    analytics?.logEvent(AnalyticsNames.historyActivityEvent, analyticsParams)
                    (parentFragment as MainMapFragment).requestLocationUpdate()
                }
            }
            // Returning true marks every menu click as handled, including ids that neither branch
            // matches.
            true
        }
    }

    /**
     * Reassigns, through findViewById, the same views that ButterKnife bound in onCreateView;
     * requireView throws if the fragment has no view.
     */
    private fun bindViews() {
        toolbar = requireView().findViewById(R.id.toolbar)
        recyclerView = requireView().findViewById(R.id.recyclerView)
        userSpinner = requireView().findViewById(R.id.userSpinner)
        loadingLayout = requireView().findViewById(R.id.loadingLayout)
        noLoadedLayout = requireView().findViewById(R.id.noLoadedLayout)
    }

    /**
     * Requires at least one loaded location: the parent opens the maps app at the last point of
     * the adapter's first location.
     */
    fun shareLocation() {
        analyticsParams.clear()
        analyticsParams.putString("item_name", "ShareLocationClick")
        analytics?.logEvent(AnalyticsNames.historyActivityEvent, analyticsParams)

        (parentFragment as MainMapFragment).openMapsApp(adapter.getLocations()[0].getLastLatLng())
    }

    fun showLoading() {
        loadingLayout.visibility = View.VISIBLE
    }

    /**
     * The footer appears only when hasMore is false, marking the end of the history. Loading is
     * then hidden, and the empty-state layout is visible only when the list is empty.
     */
    fun showLocations(locationList: MutableList<ResponceListLocations>, hasMore: Boolean) {
        adapter.setLocations(locationList)
        if (!hasMore) {
            adapter.showFooter()
        }
        hideLoading()
        if (locationList.isEmpty()) {
            noLoadedLayout.visibility = View.VISIBLE
        } else {
            noLoadedLayout.visibility = View.GONE
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_placeline_list, container, false)
        ButterKnife.bind(this, v)
        // The application context is used so the analytics instance does not hold a reference to
        // the activity.
        analytics = FirebaseAnalytics.getInstance(requireContext().getApplicationContext())
        return v
    }

    fun hideLoading() {
        loadingLayout.visibility = View.GONE
    }

    companion object {
        private var TAG = HistoryFragment::class.java.simpleName
        fun createFragment(): HistoryFragment {
            return HistoryFragment()
        }

        fun getTag(): String = TAG
    }
}
