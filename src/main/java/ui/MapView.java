package ui;

import androidx.fragment.app.Fragment;

import java.util.List;

import tracker.location.model.SdkError;
import tracker.tech.library.network.models.LastLocation;
import tracker.tech.library.network.models.ResponceListLocations;
import tracker.tech.library.network.models.UserInfo;

/**
 * The family map screen as LocationMapPresenter drives it.
 */
public interface MapView {

    /** The fragment that scopes the presenter's network callbacks, or null when there is none. */
    Fragment getFragment();

    void showLoading();

    void hideLoading();

    void showError(SdkError error);

    /** No family member besides the user. */
    void showEmpty();

    void hideEmpty();

    void showUsers(List<UserInfo> users, List<LastLocation> lastLocations);

    void showLocations(List<LastLocation> lastLocations, boolean fitToMap);

    /** The selected member's timeline, or null. */
    void showHistory(List<ResponceListLocations> history);
}
