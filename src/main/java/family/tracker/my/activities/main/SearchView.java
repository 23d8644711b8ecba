/*
 * A compound view that shows a searched phone number with a two-stage animation. showResult sets
 * the number and the sending text, restores the original text colour and plays the progress
 * animation. When that animation ends, its listener hides it, plays the success animation and
 * switches the text to the ready string in a fixed colour. The child views are looked up in
 * onFinishInflate, which must have run before showResult is called.
 */
package family.tracker.my.activities.main;

import android.animation.Animator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import family.tracker.my.R;

public class SearchView extends LinearLayout {
    TextView numberView;
    TextView searchText;
    ColorStateList searchTextColors;
    /**
     * Kept from inflateLayout so the animation listener can resolve string resources.
     */
    Context context;
    LottieAnimationView progressAnimation;
    LottieAnimationView successAnimation;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout(context);
    }

    private void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout's children directly into this LinearLayout.
        inflater.inflate(R.layout.view_serch_number, this);
        this.context = context;
    }

    public void showResult(String value) {
        numberView.setText(value);
        searchText.setText(R.string.search_number_sending);
        // Restores the colour captured in onFinishInflate, undoing the fixed colour set by the
        // previous success.
        searchText.setTextColor(searchTextColors);
        progressAnimation.setVisibility(View.VISIBLE);
        successAnimation.setVisibility(View.GONE);
        progressAnimation.playAnimation();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        numberView = findViewById(R.id.number);
        searchText = findViewById(R.id.search);
        // The original text colours are captured once, before any success state changes them, so
        // showResult can restore them.
        searchTextColors = searchText.getTextColors();
        progressAnimation = findViewById(R.id.animationProgress);
        successAnimation = findViewById(R.id.animationSuccess);
        progressAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Runs only when the progress animation finishes; cancel and repeat leave the view
                // in its sending state.
                progressAnimation.setVisibility(View.GONE);
                successAnimation.setVisibility(View.VISIBLE);
                successAnimation.playAnimation();
                searchText.setText(context.getString(R.string.ready));
                searchText.setTextColor(Color.parseColor("#513ABC"));
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
