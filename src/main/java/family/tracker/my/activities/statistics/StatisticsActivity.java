package family.tracker.my.activities.statistics;

import android.os.Bundle;

import family.tracker.my.R;
import family.tracker.my.activities.BaseActivity;
import statistics.StatisticsFragment;

/**
 * Hosts StatisticsFragment for the user whose id comes in the "UserId" extra (a Long).
 */
public class StatisticsActivity extends BaseActivity {
    /** The user id the statistics are asked for, read by StatisticsFragment. */
    public String statisticsKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places);
        statisticsKey = String.valueOf(getIntent().getLongExtra("UserId", 0L));
        showFragment(StatisticsFragment.newInstance(), StatisticsFragment.TAG);
    }
}
