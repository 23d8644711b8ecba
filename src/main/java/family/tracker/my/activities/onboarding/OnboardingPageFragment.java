/*
 * Builds one page of the three-page onboarding flow from a zero-based index passed in its
 * arguments. onCreate reads the index, onCreateView picks the layout and wires its buttons, and a
 * tap on next sends the index as a local broadcast for the hosting pager activity to act on, while
 * the account-exists link opens EmailRegistration.
 */
package family.tracker.my.activities.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.util.AnalyticsNames;

import family.tracker.my.R;
import family.tracker.my.activities.emailRegistration.EmailRegistration;

public class OnboardingPageFragment extends Fragment {
	private int pageIndex;

	/**
	 * The zero-based page index is stored under "arg_page_number", the key that onCreate reads back.
	 * Keep both keys the same.
	 */
	static OnboardingPageFragment newInstance(int pageIndex) {
		OnboardingPageFragment pageFragment = new OnboardingPageFragment();
		Bundle arguments = new Bundle();
		arguments.putInt("arg_page_number", pageIndex);
		pageFragment.setArguments(arguments);
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needs arguments set through newInstance; without them getArguments() returns null and
		// this line throws.
		pageIndex = getArguments().getInt("arg_page_number");
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState
	) {
		View view;

		// Only 0 and 1 are matched; any other index, not just 2, gets the third layout. Every
		// layout must hold a buttonNext view.
		if(pageIndex == 0){
			view = inflater.inflate(R.layout.onboarding_viewpager_1, null);
			view.findViewById(R.id.buttonNext).setOnClickListener(v -> onNextClickedPage0(v));
		}
		else if(pageIndex == 1){
			view = inflater.inflate(R.layout.onboarding_viewpager_2, null);
			view.findViewById(R.id.buttonNext).setOnClickListener(v -> onNextClickedPage1(v));
		}
		else {
			view = inflater.inflate(R.layout.onboarding_viewpager_3, null);
			view.findViewById(R.id.buttonNext).setOnClickListener(v -> onNextClickedPage2(v));
		}

		// Attached on all three pages, so each layout must also contain accountExist.
		view.findViewById(R.id.accountExist).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), EmailRegistration.class);
				intent.putExtra("FROM", "Onboarding");
				startActivity(intent);
			}
		});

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
	 * Sends the zero-based index through LocalBroadcastManager, so only receivers in this process
	 * registered for pageChanged get it.
	 */
	private void sendPageBroadcast(int pageNumber) {
		Intent broadcast = new Intent(AnalyticsNames.pageChanged);
		broadcast.putExtra(AnalyticsNames.numberPage, pageNumber);
		androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(broadcast);
	}
}
