/*
 * Runs the three-page drive onboarding pager, moving it forward only in response to pageChanged
 * broadcasts from DriveOnboardingPageFragment. onCreate reports the screen, registers
 * pageChangeReceiver and attaches DrivePagerAdapter and the dot indicator; onDestroy unregisters
 * the receiver. A broadcast from the first or second page shows the next page, and one from the
 * third starts RegistrationActivity as a fresh task, with no per-page analytics event.
 */
package family.tracker.my.activities.onboardingDrive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import analytics.AnalyticsTracker;
import app.util.AnalyticsNames;

import family.tracker.my.R;
import family.tracker.my.activities.registration.RegistrationActivity;
import family.tracker.my.views.OnboardingViewPager;

public class DriveViewPager extends FragmentActivity {
    PagerAdapter pagerAdapter;
    OnboardingViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_drive_pager);

        AnalyticsTracker.getInstance(getApplicationContext()).startScreen(AnalyticsNames.onboarding);

        // Registered before any page is created, so a next tap from any page is received.
        LocalBroadcastManager.getInstance(this).registerReceiver(pageChangeReceiver,
                new IntentFilter(AnalyticsNames.pageChanged));

        viewPager = findViewById(R.id.pager);
        TabLayout tabDots =findViewById(R.id.tabDots);
        // With autoRefresh true the dots follow the adapter that is set after this call.
        tabDots.setupWithViewPager(viewPager, true);

        // Instantiate a PagerAdapter.
        pagerAdapter = new DrivePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Page changes come from setCurrentItem in pageChangeReceiver; the listener below only
        // logs.
        viewPager.setPagingEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("MyTag", "onPageScrolled, position = " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("MyTag", "onPageSelected, position = " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("MyTag", "onPageScrollStateChanged, state = " + state);
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate so the process-wide LocalBroadcastManager does
        // not keep this receiver and activity referenced.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pageChangeReceiver);
        super.onDestroy();
    }

    private BroadcastReceiver pageChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Index 0 shows item 1 and index 1 shows item 2; only index 2 leaves. A missing extra
            // reads as 0 and simply advances to the second page.
            int pageNumber = intent.getIntExtra(AnalyticsNames.numberPage, 0);
            if(pageNumber !=2) {
                viewPager.setCurrentItem(pageNumber + 1, true);
            }
            else {
                Intent intentToRegistration = new Intent(getApplicationContext(), RegistrationActivity.class);
                intentToRegistration.putExtra("FROM", "ViewPageFragment");
                // Clearing the task means back from RegistrationActivity does not return to these
                // pages.
                intentToRegistration.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intentToRegistration);

                // Must follow startActivity to set the slide animation for that transition.
                overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left);
            }
        }
    };

    /**
     * A pager adapter that represents 3 DriveOnboardingPageFragment objects, in
     * sequence.
     */
    public class DrivePagerAdapter extends FragmentPagerAdapter {
        public DrivePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return DriveOnboardingPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Kept in step with the receiver, which treats index 2 as the last page.
            return 3;
        }
    }
}
