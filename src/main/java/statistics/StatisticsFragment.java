/*
 * Shows a user's movement statistics for a chosen number of days and lets premium users change
 * that period. onCreateView inflates the layout, binds the views and requests one day of data.
 * loadStatistics turns the day count into a start time of 21:00 local time on the date that many
 * days back, stores it in dataStartTime and asks FamilyNetworkManager for statistics under the key
 * taken from StatisticsActivity. On success, displayStatistics formats speed, distances and
 * durations into the text views and swaps the loading layout for the content. Confirming the
 * period dialog reruns loadStatistics and remembers the chosen count.
 */
package statistics;

import tracker.location.model.ApiResponse;
import tracker.location.model.SdkError;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.util.AppUtils;

import com.google.android.material.appbar.AppBarLayout;
import com.shawnlin.numberpicker.NumberPicker;

import app.core.AppPreferences;
import app.core.Logger;

import family.tracker.my.R;
import family.tracker.my.activities.premium.PremiumActivity;
import family.tracker.my.activities.statistics.StatisticsActivity;

import tracker.tech.library.network.FamilyNetworkManager;
import tracker.tech.library.network.models.ResponseStatistics;

import app.base.BaseFragment;
import app.callback.HTrackCallback;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StatisticsFragment extends BaseFragment {

    public static final String TAG = "a";
    NumberPicker numberPicker;
    LinearLayout statisticsLayout;
    /**
     * Day count preselected in the period dialog; it starts at 1 to match the one-day load in
     * onCreateView and changes only when the dialog is confirmed.
     */
    int numberOfDays = 1;
    private FrameLayout loadingLayout;
    private String statisticsKey;

    TextView walkValue;
    TextView driveValue;
    TextView maxSpeedValue;
    TextView trafficValue;
    TextView spentHomeValue;
    TextView spentWorkValue;
    TextView stayTogetherValue;
    TextView percentHomeStat;
    TextView percentWorkStat;
    Button selectPeriodButton;
    /**
     * Epoch milliseconds of the period start set by loadStatistics; displayStatistics measures
     * elapsed time from it for the work and home percentages.
     */
    long dataStartTime;
    private View rootView;

    /**
     * Must run after rootView is inflated because every lookup goes through it; the cast to
     * StatisticsActivity requires that activity as host.
     */
    private void bindViews() {
        setupToolbar();
        loadingLayout = rootView.findViewById(R.id.loadingLayout);
        statisticsKey = ((StatisticsActivity) getActivity()).statisticsKey;

        walkValue = rootView.findViewById(R.id.walk_value);
        driveValue = rootView.findViewById(R.id.drive_value);
        maxSpeedValue = rootView.findViewById(R.id.max_speed_value);
        trafficValue = rootView.findViewById(R.id.traffic_value);
        stayTogetherValue = rootView.findViewById(R.id.stay_together_value);
        spentHomeValue = rootView.findViewById(R.id.spent_home);
        percentWorkStat = rootView.findViewById(R.id.percent_work_stat);
        percentHomeStat = rootView.findViewById(R.id.percent_home_stat);
        spentWorkValue = rootView.findViewById(R.id.spent_work);
        statisticsLayout = rootView.findViewById(R.id.statistics_linear);
        selectPeriodButton = rootView.findViewById(R.id.select_period);
        selectPeriodButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only premium users get the period picker; others are sent to PremiumActivity
                // with a FROM extra marking this screen as the source.
                if (AppPreferences.getInstance(getContext()).isPremium()) {
                    showDaysDialog();
                } else {
                    Intent intent = new Intent(getActivity(), PremiumActivity.class);
                    intent.putExtra("FROM", "fromStatistics");
                    startActivity(intent);
                }
            }
        });


    }

    /**
     * Each figure is shown in the largest fitting unit, or as "-" when it is zero.
     */
    private void displayStatistics(ResponseStatistics response) {
        double maxSpeed = response.getMaxSpeedSafe();
        // Walking, running and cycling distances are added into one figure.
        double walkDistance = response.getWalkDistSafe() + response.getRunDistSafe() + response.getCyclDistSafe();
        double driveDistance = response.getDriveDistSafe();
        double trafficDuration = response.getTrafficJamSafe();
        double stayTogetherDuration = response.getTimeTogetherSafe();
        double timeSpentOnWork = response.getSpendAtOfficeSafe();
        double timeSpentOnHome = response.getSpendAtHomeSafe();

        if (maxSpeed != 0) {
            // Multiplying by 3.6 turns metres per second into kilometres per hour, e.g. 10 becomes
            // "36".
            maxSpeedValue.setText(String.format(Locale.US, "%.0f", maxSpeed * 3.6d) + getString(R.string.distance_km_in_hout_text));
        } else {
            maxSpeedValue.setText("-");
        }
        // Distances above 1000 are shown in kilometres with one decimal, e.g. 2500 gives "2.5";
        // smaller non-zero values stay whole metres, e.g. 800 gives "800".
        if (walkDistance > 1000) {
            walkValue.setText(String.format(Locale.US, "%.1f", walkDistance / 1000d) + getString(R.string.distance_km_text));
        } else {
            if (walkDistance != 0) {
                walkValue.setText(String.format(Locale.US, "%.0f", walkDistance) + getString(R.string.meter));
            } else {
                walkValue.setText("-");
            }
        }
        if (driveDistance > 1000) {
            driveValue.setText(String.format(Locale.US, "%.1f", driveDistance / 1000d) + getString(R.string.distance_km_text));
        } else {
            if (driveDistance != 0) {
                driveValue.setText(String.format(Locale.US, "%.0f", driveDistance) + getString(R.string.meter));
            } else {
                driveValue.setText("-");
            }
        }

        // Durations count minutes: above 1440 they are shown in days and above 60 in hours, each
        // with one decimal, e.g. 3000 gives "2.1" days and 90 gives "1.5" hours; anything else is
        // shown as whole minutes.
        if (trafficDuration > 1440) {
            trafficValue.setText(String.format(Locale.US, "%.1f", trafficDuration / 1440d) + getString(R.string.day_stat));
        } else if (trafficDuration > 60) {
            trafficValue.setText(String.format(Locale.US, "%.1f", trafficDuration / 60d) + getString(R.string.hour_stat));
        } else {
            if (trafficDuration != 0) {
                trafficValue.setText(String.format(Locale.US, "%.0f", trafficDuration) + getString(R.string.minute_stat));
            } else {
                trafficValue.setText("-");
            }
        }
        // Stay together
        if (stayTogetherDuration > 1440) {
            stayTogetherValue.setText(String.format(Locale.US, "%.1f", stayTogetherDuration / 1440.0d) + getString(R.string.day_stat));
        } else if (stayTogetherDuration > 60) {
            stayTogetherValue.setText(String.format(Locale.US, "%.1f", stayTogetherDuration / 60.0d) + getString(R.string.hour_stat));
        } else {
            if (stayTogetherDuration != 0) {
                stayTogetherValue.setText(String.format(Locale.US, "%.0f", stayTogetherDuration) + getString(R.string.minute_stat));
            } else {
                stayTogetherValue.setText("-");
            }
        }

        // currentTime is read once, so both percentages share the same elapsed span; e.g. 120 work
        // minutes over 1440 elapsed minutes gives 120 / 1440 * 100 = 8.3, shown as "8".
        long currentTime = System.currentTimeMillis();
        if (timeSpentOnWork > 1440) {
            spentWorkValue.setText(String.format(Locale.US, "%.1f", timeSpentOnWork / 1440.0d) + getString(R.string.day_stat));
        } else if (timeSpentOnWork > 60) {
            spentWorkValue.setText(String.format(Locale.US, "%.1f", timeSpentOnWork / 60.0d) + getString(R.string.hour_stat));
        } else {
            if (timeSpentOnWork != 0) {
                spentWorkValue.setText(String.format(Locale.US, "%.0f", timeSpentOnWork) + getString(R.string.minute_stat));
            } else {
                spentWorkValue.setText("-");
            }
        }
        // elapsed minutes use whole-minute (integer) division
        percentWorkStat.setText(String.format(Locale.US, "%.0f", (timeSpentOnWork / ((currentTime - dataStartTime) / 60000L)) * 100d) + getString(R.string.percent));

        if (timeSpentOnHome > 1440) {
            spentHomeValue.setText(String.format(Locale.US, "%.1f", timeSpentOnHome / 1440.0d) + getString(R.string.day_stat));
        } else if (timeSpentOnHome > 60) {
            spentHomeValue.setText(String.format(Locale.US, "%.1f", timeSpentOnHome / 60.0d) + getString(R.string.hour_stat));
        } else {
            if (timeSpentOnHome != 0) {
                spentHomeValue.setText(String.format(Locale.US, "%.0f", timeSpentOnHome) + getString(R.string.minute_stat));
            } else {
                spentHomeValue.setText("-");
            }
        }
        // Same ratio as the work percentage, using home minutes over the whole minutes since
        // dataStartTime.
        percentHomeStat.setText(String.format(Locale.US, "%.0f", (timeSpentOnHome / ((currentTime - dataStartTime) / 60000L)) * 100d) + getString(R.string.percent));
        // The content is revealed only after every view has its text.
        showContent();

    }

    /**
     * showContent and showLoading toggle the two layouts as opposites, so exactly one of them is
     * visible.
     */
    public void showContent() {
        statisticsLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    public void showLoading() {
        statisticsLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

    }

    /**
     * The loading layout is shown before the request and is hidden again by displayStatistics
     * through showContent.
     */
    private void loadStatistics(long numberOfDays){
        showLoading();
        // Neither formatter sets a time zone, so both use the default one and the start is 21:00
        // local time on the date numberOfDays before today; with 1 it is 21:00 on the previous
        // day.
        DateFormat dateFormatStartTime = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The int product 86,400,000 is multiplied by a long, so the offset is computed as a long
        // and cannot overflow. With numberOfDays 3 the date is three days before today.
        String startDate = dateFormatStartTime.format(System.currentTimeMillis() - (1000 * 60 * 60 * 24 * numberOfDays));
        String formattedStartTime = startDate + "T21:00:00";
        Date startTime = null;
        DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        try {
            startTime = dateformat.parse(formattedStartTime);
            // dataStartTime changes only when parsing succeeds; on a ParseException the error is
            // logged, startTime stays null and no request is sent.
            dataStartTime = startTime.getTime();
        } catch (ParseException e) {
            Logger.error(TAG, "getData error", e);
        }
        if (startTime != null) {
            // The request is keyed by statisticsKey, which bindViews must have set before this
            // runs.
            FamilyNetworkManager.getInstance(getContext()).getStatistics(statisticsKey, startTime, new HTrackCallback<ResponseStatistics>(this) {
                @Override
                public void onSuccess(ApiResponse<ResponseStatistics> response) {
                    // Results are dropped when the response has no data or the fragment is not added.
                    if (response.getData() != null && isAdded()) {
                        displayStatistics(response.getData());
                    }
                }

                @Override
                public void onError(SdkError error) {
                    // The error toast appears only while the fragment is visible.
                    if (isVisible()) {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }


    public static StatisticsFragment newInstance() {
        return new StatisticsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onOptionsItemSelected for the toolbar's up button.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_statistics, container, false);
        bindViews();
        // bindViews must run first because loadStatistics needs statisticsKey and the layouts it
        // toggles.
        loadStatistics(1);
        return rootView;
    }

    public void setupToolbar() {
        // toolbar is an inherited field; it is assigned here before it becomes the activity's
        // action bar.
        toolbar = rootView.findViewById(R.id.toolbarStatistic);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white);
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
        int statusBarHeight = (int) AppUtils.getStatusBarHeight(getContext());
        // A top margin equal to the status bar height keeps the toolbar below the status bar.
        params.setMargins(0, statusBarHeight, 0, 0);
        toolbar.setTitle("\t" + getString(R.string.statistics_toolbar));

    }

    private void showDaysDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.title_dialog_stat));
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.view_number_picker, null);
        numberPicker = dialogView.findViewById(R.id.number_picker);
        // The picker opens on the last confirmed day count.
        numberPicker.setValue(numberOfDays);

        builder.setView(dialogView);
        builder.setPositiveButton(getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The new count is loaded, stored for the next dialog and shown in the toolbar
                // title after the label and a colon.
                loadStatistics(numberPicker.getValue());
                numberOfDays = numberPicker.getValue();
                toolbar.setTitle(getString(R.string.number_days_title) + " " + getString(R.string.colon) + "  " + String.valueOf(numberPicker.getValue()));

            }
        });
        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        // Not cancelable, so the dialog closes only through its two buttons.
        builder.setCancelable(false);
        builder.show();


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The up arrow is handled the same way as a system back press.
        if (id == android.R.id.home) {
            requireActivity().getOnBackPressedDispatcher().onBackPressed();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

}
