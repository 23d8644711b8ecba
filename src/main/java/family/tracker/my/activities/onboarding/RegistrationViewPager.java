/*
 * Runs the three-page onboarding pager and moves it forward in response to page broadcasts from
 * OnboardingPageFragment. onCreate reports the screen and page 1 to analytics, registers
 * pageChangeReceiver, and attaches RegistrationPagerAdapter and the dot indicator. Each broadcast
 * either advances one page and reports the new one-based page, or, after the last page, records
 * onboarding as passed, turns it off in AppPreferences and starts MainActivity. The receiver stays
 * registered from onCreate until onDestroy.
 */
package family.tracker.my.activities.onboarding;

import android.app.Activity;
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
import app.core.AppPreferences;
import app.util.AnalyticsNames;

import family.tracker.my.MainApplication;
import family.tracker.my.R;
import family.tracker.my.activities.main.MainActivity;
import family.tracker.my.views.OnboardingViewPager;

public class RegistrationViewPager extends FragmentActivity {
    /**
     * One-based number of the page being shown, as reported to analytics.
     */
    int pageNumber;
    OnboardingViewPager viewPager;
    PagerAdapter pagerAdapter;

    public static void launch(Activity launcher) {
        Intent intent = new Intent(launcher, RegistrationViewPager.class);
        intent.putExtra("FROM", "SplashScreen");
        // CLEAR_TASK with NEW_TASK removes the launcher's task, so back from onboarding does not
        // return to the launching activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        launcher.startActivity(intent);

        // Called on the launcher right after startActivity so the slide animations apply to this
        // transition.
        launcher.overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding_viewpager);

        AnalyticsTracker.getInstance(getApplicationContext()).startScreen(AnalyticsNames.onboarding);

        // Registered before the adapter creates any page, so a next tap from any page is received.
        // Page 1 is tracked here because no broadcast is sent for it.
        LocalBroadcastManager.getInstance(this).registerReceiver(pageChangeReceiver,
                new IntentFilter(AnalyticsNames.pageChanged));
        AnalyticsTracker.getInstance(this).trackEvent(AnalyticsNames.onboardingBoardingPrefix + "1");

        viewPager = findViewById(R.id.pager);
        TabLayout tabDots =findViewById(R.id.tabDots);
        // With autoRefresh true the tab layout follows adapter changes, which lets it build its
        // dots even though the adapter is set afterwards.
        tabDots.setupWithViewPager(viewPager, true);

        // Instantiate a PagerAdapter.
        pagerAdapter = new RegistrationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // Pages advance through setCurrentItem in pageChangeReceiver; the listener below only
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
            Context ctx = context.getApplicationContext();
            // The extra is the zero-based index of the page whose next button was tapped, and a
            // missing extra reads as 0. Index 0 sets the field to 2, tracks page 2 and shows item
            // 1; index 1 gives 3 and item 2; index 2 ends onboarding.
            int pageNumber = intent.getIntExtra(AnalyticsNames.numberPage, 0);
            if(pageNumber !=2) {
                RegistrationViewPager.this.pageNumber = pageNumber + 2;
                AnalyticsTracker.getInstance(ctx).trackEvent(AnalyticsNames.onboardingBoardingPrefix + RegistrationViewPager.this.pageNumber);
                viewPager.setCurrentItem(pageNumber + 1, true);
            }
            else {

                // The preference flag sends the pass event to both trackers at most once while the
                // flag stays set.
                if(!AppPreferences.getInstance(ctx).isOnboardingPassLogged()){
                    AnalyticsTracker.getInstance(ctx).trackEvent(AnalyticsNames.onboardingBoardingPass);
                    ((MainApplication) RegistrationViewPager.this.getApplication()).trackEvent(AnalyticsNames.onboardingBoardingPass);
                    AppPreferences.getInstance(ctx).setOnboardingPassLogged(true);
                }
                AppPreferences.getInstance(context).setShowOnboarding(false);
                MainActivity.startFromViewPage(RegistrationViewPager.this);

            }
        }
    };

    /**
     * A pager adapter that represents 3 OnboardingPageFragment objects, in
     * sequence.
     */
    public class RegistrationPagerAdapter extends FragmentPagerAdapter {
        public RegistrationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when the fragment manager does not already hold
            // a fragment for that position.
            return OnboardingPageFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must stay 3: the receiver treats index 2 as the last page.
            return 3;
        }
    }
}
