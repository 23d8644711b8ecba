/*
 * Builds one page of the three-page drive onboarding from a zero-based index in its arguments,
 * choosing the layout in onCreateView. A tap on the page's next button sends that index as a local
 * pageChanged broadcast, which DriveViewPager uses to advance or to leave for registration.
 */
package family.tracker.my.activities.onboardingDrive;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsNames;

import family.tracker.my.R;

public class DriveOnboardingPageFragment extends Fragment {
	private int pageIndex;

	/**
	 * The zero-based index is stored under "arg_page_number", the key that onCreate reads back.
	 */
	static DriveOnboardingPageFragment newInstance(int pageIndex) {
		DriveOnboardingPageFragment pageFragment = new DriveOnboardingPageFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("arg_page_number", pageIndex);
		pageFragment.setArguments(arguments);
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments from newInstance; getArguments() is null otherwise and this line
		// throws.
		pageIndex = getArguments().getInt("arg_page_number");
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		View view;

		// Only 0 and 1 are matched; any other index gets the third layout, and every layout must
		// contain buttonNext.
		if(pageIndex == 0){
			view = inflater.inflate(R.layout.onboarding_drive_1, null);
			view.findViewById(R.id.buttonNext).setOnClickListener(v -> onNextClickedPage0(v));
		}
		else if(pageIndex == 1){
			view = inflater.inflate(R.layout.onboarding_drive_2, null);
			view.findViewById(R.id.buttonNext).setOnClickListener(v -> onNextClickedPage1(v));
		}
		else {
			view = inflater.inflate(R.layout.onboarding_drive_3, null);
			view.findViewById(R.id.buttonNext).setOnClickListener(v -> onNextClickedPage2(v));
		}

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void onNextClickedPage0(View view) {
		sendPageBroadcast(pageIndex);
	}
	private void onNextClickedPage1(View view) {
		sendPageBroadcast(pageIndex);
	}
	private void onNextClickedPage2(View view) {
		sendPageBroadcast(pageIndex);
	}
	/**
	 * Delivered only within this process to receivers registered for pageChanged; the index is
	 * sent zero-based, as is.
	 */
	private void sendPageBroadcast(int pageNumber) {
		Intent broadcast = new Intent(AnalyticsNames.pageChanged);
		broadcast.putExtra(AnalyticsNames.numberPage, pageNumber);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
	}
}
