/*
 * SOS countdown view that starts as soon as it is inflated, counting down from 10 while pulsing
 * ten circles, then sends an emergency signal unless cancelled. A repeating one-second fade on the
 * number drives the ticks through CountdownListener, which decrements the shared countdown field
 * and calls sendSos at zero. Cancelling only sets a flag that makes later ticks do nothing. Both
 * cancelling and sending post a local broadcast with the pageChangedEvent action.
 */
package family.tracker.my.activities.helpAlert;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.util.AnalyticsNames;

import tracker.tech.library.network.FamilyNetworkManager;

import analytics.AnalyticsTracker;

import family.tracker.my.R;

public class EmergencyCallerView extends FrameLayout {

    TextView countdownView;
    View circle1;
    View circle2;
    View circle3;
    View circle4;
    View circle5;
    View circle6;
    View circle7;
    View circle8;
    View circle9;
    View circle10;
    /**
     * Circles 2 to 10 in staggered start order; circle1 is started separately with no delay. Set
     * to null on detach.
     */
    private View[] circles;
    Button cancelButton;
    private AlphaAnimation fadeAnimation = new AlphaAnimation(1, 0);
    /**
     * Remaining count shown on screen, decremented by CountdownListener.
     */
    private int countdown;
    /**
     * Once true, the listener ignores all further ticks and the end callback.
     */
    private boolean cancelled = false;

    public EmergencyCallerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public EmergencyCallerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public View getView() {
        return this;
    }

    private void onCancelClick(View view) {
        cancel();
    }

    /**
     * Does not stop the running animations. It only sets the flag and broadcasts pageChangedEvent.
     */
    void cancel() {
        cancelled = true;

        Intent intent = new Intent(AnalyticsNames.pageChangedEvent);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    /**
     * Logs SosSend, calls setEmergencySignal with a null argument, shows a long toast, then
     * broadcasts pageChangedEvent just as cancel does.
     */
    void sendSos() {
        AnalyticsTracker.getInstance(getContext())
                .trackEvent("SosSend");
        FamilyNetworkManager.getInstance(getContext()).setEmergencySignal(null);
        Toast.makeText(getContext(), getContext().getString(R.string.alert_sent), Toast.LENGTH_LONG).show();

        Intent intent = new Intent(AnalyticsNames.pageChangedEvent);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }

    private void startCircleAnimation(View circle) {
        circle.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.help_alert_animation));
    }

    /**
     * Earlier animations are cleared first so the countdown can be restarted. circle1 starts at
     * once and circles[i] after (i + 1) seconds, so circle2 starts at 1 s and circle10 at 9 s.
     */
    public void startCountdown(int seconds) {
        this.fadeAnimation.reset();
        countdownView.clearAnimation();
        for (View circle: circles) {
            if (circle != null) {
                circle.clearAnimation();
            }
        }
        countdown = seconds;
        this.circle1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.help_alert_animation));

        for (int i = 0; i < circles.length; ) {
            View circle = circles[i];
            // ++i both advances the loop and sets the delay. Each lambda captures its own circle
            // before i changes.
            new Handler().postDelayed(() -> startCircleAnimation(circle), ++i * 1000);
        }
        fadeAnimation.setInterpolator(new AccelerateInterpolator());
        fadeAnimation.setRepeatMode(Animation.RESTART);
        // With a one-second duration and seconds repeats, the animation plays seconds + 1 times.
        // For 11 that is about 12 seconds.
        fadeAnimation.setRepeatCount(seconds);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new CountdownListener(this));
        countdownView.setAnimation(fadeAnimation);
        fadeAnimation.startNow();

    }

    private void initView(Context context) {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_help_alert, this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        circles = null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        countdownView = findViewById(R.id.countdown);
        circle1 = findViewById(R.id.animating_circle_1);
        circle10 = findViewById(R.id.animating_circle_10);
        circle2 = findViewById(R.id.animating_circle_2);
        circle3 = findViewById(R.id.animating_circle_3);
        circle4 = findViewById(R.id.animating_circle_4);
        circle5 = findViewById(R.id.animating_circle_5);
        circle6 = findViewById(R.id.animating_circle_6);
        circle7 = findViewById(R.id.animating_circle_7);
        circle8 = findViewById(R.id.animating_circle_8);
        circle9 = findViewById(R.id.animating_circle_9);
        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(this::onCancelClick);
        circles = new View[] {
                circle2, circle3, circle4, circle5, circle6, circle7, circle8, circle9, circle10
        };
        // Counting starts here with no call from outside.
        startCountdown(11);
    }

    /**
     * The owner passed in is the enclosing view. cancelled, countdown and sendSos are reached
     * through the implicit outer instance.
     */
    class CountdownListener implements Animation.AnimationListener {
        final EmergencyCallerView owner;

        CountdownListener(EmergencyCallerView owner) {
            this.owner = owner;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            // Counting the start as a tick shows 10 at once instead of 11.
            onAnimationRepeat(animation);
        }


        @Override
        public void onAnimationEnd(Animation animation) {

            if (cancelled) {
                return;
            }
            // Hides the number after the last repeat unless the alert was cancelled.
            this.owner.countdownView.setVisibility(GONE);
        }


        @Override
        public void onAnimationRepeat(Animation animation) {
            if (cancelled) {
                return;
            }
            // Trace for 11: the start shows 10, repeats show 9 down to 0, and the tenth repeat
            // calls sendSos. The eleventh repeat finds 0 and does nothing.
            if (countdown > 0) {
                owner.countdownView.setText(String.valueOf(--countdown));
                if (countdown == 0) {
                    sendSos();
                }
            }

        }
    }
}
