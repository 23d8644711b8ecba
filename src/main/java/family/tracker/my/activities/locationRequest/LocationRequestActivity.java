/*
 * Onboarding screen that asks for location access and, once access is given or skipped, moves on
 * according to the "way" extra of the starting intent. The next button either proceeds or calls
 * requestMissingPermission, which asks first for the permission and, once that is held, for the
 * location service. The system answers arrive in onRequestPermissionsResult and onActivityResult,
 * which end in navigateNext, either directly or through onLocationSkipped. The snackbar field is
 * shared by showLocationSnackbar, which keeps at most one visible at a time, and the next button,
 * which treats a visible snackbar as leave to proceed.
 */
package family.tracker.my.activities.locationRequest;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.core.Logger;
import app.location.LocationFacade;
import app.util.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;
import family.tracker.my.activities.registration.RegistrationActivity;

import java.util.Objects;

public class LocationRequestActivity extends BaseActivity {

    LinearLayout nextButton;
    public Snackbar snackbar = null;

    /**
     * Always tags the intent with way "Main", so navigateNext later finishes this screen and
     * returns to the caller; the slide animation is applied right after startActivity.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LocationRequestActivity.class);
        intent.putExtra("way", "Main");
        activity.startActivity(intent);
        activity.overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left);
    }

    /**
     * True only when the permission is held and the device location service is on; either one
     * alone is not enough.
     */
    private boolean isLocationEnabled() {
        return LocationFacade.hasLocationPermission(this) && LocationFacade.isLocationServiceEnabled(this);
    }

    private boolean shouldShowPermissionRationale() {
            return false;
    }
    /**
     * Reads the "way" extra: "Registration" opens RegistrationActivity without finishing this
     * screen, "Main" finishes it, and a missing or any other value leaves the user here.
     */
    private void navigateNext() {

        String way = null;

        if (getIntent().hasExtra("way")) {

            way = getIntent().getStringExtra("way");
        }

        if (java.util.Objects.equals(way, "Registration")) {

            RegistrationActivity.startFromEmailVerification(this, Boolean.TRUE);

        }

        if (java.util.Objects.equals(way, "Main")) {

            finish();

        }
    }
    /**
     * Handles one missing piece per call, permission before service, so a user lacking both needs
     * two rounds; when both are present it does nothing. With shouldShowPermissionRationale
     * returning false, the system permission request is made directly.
     */
    private void requestMissingPermission() {
        if (!LocationFacade.hasLocationPermission(this)) {
            if (shouldShowPermissionRationale()) {
                showLocationSnackbar();
            } else {
                LocationFacade.requestLocationPermission(this, false);
            }
        } else if (!LocationFacade.isLocationServiceEnabled(this)) {
            LocationFacade.requestLocationService(this);
        }
    }

    public void onLocationSkipped(){
        navigateNext();
    }
    /**
     * Picks the message from what is missing, checking the permission first, and returns early if
     * a snackbar is already shown so repeated calls don't stack. The permission action requests
     * the permission again with the flag set to true; the service action goes through
     * requestMissingPermission, which by then asks for the service.
     */
    public void showLocationSnackbar() {
        if (!LocationFacade.hasLocationPermission(this)) {
            if (snackbar != null && snackbar.isShown()) {
                return;
            }
            snackbar = Snackbar.make(findViewById(R.id.container), R.string.snackbar_need_location_permission, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(Color.WHITE)
                    .setAction(getResources().getString(R.string.snack_bar_allow), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            LocationFacade.requestLocationPermission(LocationRequestActivity.this, true);
                        }
                    });
            // Raises the snackbar to at least 80 dp, converted to pixels for this screen's
            // density.
            Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
            snackBarView.setMinimumHeight((int) AppUtils.dpToPx(this, 80));
            snackbar.show();
        } else if (!LocationFacade.isLocationServiceEnabled(this)) {
            if (snackbar != null && snackbar.isShown()) {
                return;
            }
            snackbar = Snackbar.make(findViewById(R.id.container),
                    R.string.snackbar_need_location_services, Snackbar.LENGTH_INDEFINITE)
                    .setAction(getResources().getString(R.string.snack_bar_enable), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestMissingPermission();
                        }
                    });
            Snackbar.SnackbarLayout snackBarView = (Snackbar.SnackbarLayout) snackbar.getView();
            snackBarView.setMinimumHeight((int) AppUtils.dpToPx(this, 80));
            snackbar.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("LocationRequestActivity", "onActivityResult requestCode =" + requestCode);
        // Below Android Q the outcome is judged by permission plus service; from Q on it is judged
        // only by whether fine location is denied, so a granted permission with the service still
        // off proceeds.
        if (requestCode == LocationFacade.REQUEST_LOCATION_SERVICE) {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isLocationEnabled())
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) ) {
                onLocationSkipped();
            } else if (shouldShowPermissionRationale()) {
                showLocationSnackbar();
            } else {
                navigateNext();

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.onboarding_location);
        nextButton = findViewById(R.id.buttonNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible snackbar lets the user go on without location.
                if (isLocationEnabled() || snackbar != null && snackbar.isShown()) {
                    navigateNext();
                } else {
                    requestMissingPermission();
                }
            }
        });
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.debug("LocationRequestActivity", "onRequestPermissionResult requestCode =" + requestCode);
        if (requestCode == LocationFacade.REQUEST_LOCATION_PERMISSION) {
            // Counts as skipped when a single result is denied or both of two results are denied.
            // For example, coarse granted and fine denied (two results, one denied) goes on, and
            // an empty array, as on a cancelled request, also reaches navigateNext.
            if ((grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                    || (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_DENIED)){
                onLocationSkipped();
            } else if (shouldShowPermissionRationale()) {
                showLocationSnackbar();
            } else {
                navigateNext();

            }
        }
    }
}
