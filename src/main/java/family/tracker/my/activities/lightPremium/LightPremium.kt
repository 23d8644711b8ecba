/*
 * Shows a paywall with a weekly and a quarterly subscription plan, whose prices come from
 * AppPreferences and are rewritten whenever a local price broadcast arrives. onCreate sets up the
 * views, registers the price receiver, creates the purchase manager and paints the selected plan.
 * Tapping a plan row changes selectedPlan and repaints both rows, and the subscribe button buys
 * whichever plan selectedPlan names. The close button stays hidden until a timer started in
 * onResume reveals it. Closing and a successful purchase both end in openNextScreen, which picks
 * the next activity from a remote config value and the location permissions.
 */
package family.tracker.my.activities.lightPremium

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import family.tracker.my.R
import family.tracker.my.activities.locationRequest.LocationRequestActivity
import family.tracker.my.activities.main.MainActivity
import family.tracker.my.activities.premium.LightPremiumActivity
import family.tracker.my.activities.registration.RegistrationActivity

import analytics.AnalyticsTracker

import app.billing2.PurchaseCallback
import app.billing2.PurchaseManager
import app.billing2.SubscriptionType

import model.Review

import app.location.LocationChecks

import app.core.AppPreferences

import family.tracker.my.R.id as ViewIds

import java.util.Timer
import java.util.TimerTask

import app.util.AnalyticsNames
import app.util.AppUtils

import widget.ReviewView

class LightPremium : AppCompatActivity(), PurchaseCallback {

    private val TAG = LightPremium::class.java.simpleName

    /**
     * Stays null until initBilling runs from setupViews; the later calls use !!, so they depend on
     * onCreate having finished.
     */
    private var billingManager: PurchaseManager? = null

    /**
     * 0 means the weekly plan and any other value the quarterly one; starting at 1 makes the
     * quarterly plan highlighted and purchased by default.
     */
    private var selectedPlan = 1

    private val extras: Bundle = Bundle()

    /**
     * Assigned only in onResume, and only while the close button is still hidden; onPause cancels
     * it so the reveal task does not fire after the screen has left the foreground.
     */
    lateinit var timer: Timer

    private lateinit var remoteConfig: FirebaseRemoteConfig

    lateinit var reviewsLayout: ViewGroup

    lateinit var subscribesBtn: LinearLayout

    lateinit var closeButton: ImageView

    /**
     * Rewrites the four price labels in the same format initListeners uses at startup. For
     * example, a stored discount of 30 shows as "30%", and a week price is followed by a slash and
     * the light_plan_week text.
     */
    private val priceReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            findCachedView<TextView>(ViewIds.priceWeek)!!.text =
                AppPreferences.getInstance(applicationContext).getWeekSubscriptionPrice() + "/" + getString(R.string.light_plan_week)
            findCachedView<TextView>(ViewIds.priceQuarter)!!.text =
                AppPreferences.getInstance(applicationContext).getQuarterSubscriptionNew() + "/" + getString(R.string.light_plan_week_12)
            findCachedView<TextView>(ViewIds.priceQuarterWeekly)!!.text =
                AppPreferences.getInstance(applicationContext).getQuarterWeeklyPrice() + "/" + getString(R.string.light_plan_week)
            findCachedView<TextView>(ViewIds.discount)!!.text =
                AppPreferences.getInstance(applicationContext).getDiscount().toString() + "%"
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before setupViews, because every lookup after this point goes
        // through findViewById.
        setContentView(R.layout.activity_premium_test)
        remoteConfig = FirebaseRemoteConfig.getInstance()

        setupViews()
        AnalyticsTracker.getInstance(applicationContext).startScreen(AnalyticsNames.lightPremiumActivity)
        AnalyticsTracker.getInstance(applicationContext).logEvent(AnalyticsNames.lightPremium)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Purchase flows started through purchase(this, ...) report back here, so the billing
        // manager sees the result before the default handling runs.
        billingManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onDestroy() {
        // Releases the purchase manager and removes the receiver registered in setupViews, so
        // neither outlives the activity.
        billingManager!!.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(priceReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        timer.cancel()
    }

    override fun onResume() {
        super.onResume()
        // Once the close button has been shown, later resumes skip scheduling entirely.
        if (closeButton.visibility != View.VISIBLE) {
            // The delay is 15000 ms when getOnelinkCloseDelayUser is true and 3000 ms otherwise.
            val delay: Long = if (AppPreferences.getInstance(this).getOnelinkCloseDelayUser()) 15000L else 3000L
            timer = Timer()
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // TimerTask runs on the timer's own thread, so the view change must be posted
                    // to the UI thread.
                    runOnUiThread {
                        closeButton.visibility = View.VISIBLE
                    }
                }
            }, delay)
        }
    }

    /**
     * initListeners goes first because it fills the prices and finds closeButton, which onResume
     * reads. updatePlanSelection goes last, so the default plan is painted once the views exist.
     */
    private fun setupViews() {
        initListeners()
        LocalBroadcastManager.getInstance(this).registerReceiver(priceReceiver, IntentFilter(AnalyticsNames.priceReceived))
        initBilling()
        updatePlanSelection()
    }

    /**
     * Paints the chosen row with the active background, the filled point and coloured text, and
     * the other row with the inactive background, the stroked point and white text. With
     * selectedPlan 1, the quarter row is active and the week row inactive.
     */
    private fun updatePlanSelection() {
        if (selectedPlan == 0) {
            findCachedView<LinearLayout>(ViewIds.weekPlan)!!.setBackgroundResource(R.drawable.bgr_light_plan_active)
            findCachedView<ImageView>(ViewIds.pointWeek)!!.setImageDrawable(getDrawable(R.drawable.point_color))
            findCachedView<TextView>(ViewIds.titleWeek)!!.setTextColor(Color.parseColor("#513ABC"))
            findCachedView<TextView>(ViewIds.priceWeek)!!.setTextColor(Color.parseColor("#523BBC"))
            findCachedView<LinearLayout>(ViewIds.quarterPlan)!!.setBackgroundResource(R.drawable.bgr_light_plan_inactive)
            findCachedView<ImageView>(ViewIds.pointQuarter)!!.setImageDrawable(getDrawable(R.drawable.point_stroke))
            findCachedView<TextView>(ViewIds.titleQuarter)!!.setTextColor(Color.WHITE)
            findCachedView<TextView>(ViewIds.priceQuarterWeekly)!!.setTextColor(Color.WHITE)
        } else {
            findCachedView<LinearLayout>(ViewIds.weekPlan)!!.setBackgroundResource(R.drawable.bgr_light_plan_inactive)
            findCachedView<ImageView>(ViewIds.pointWeek)!!.setImageDrawable(getDrawable(R.drawable.point_stroke))
            findCachedView<TextView>(ViewIds.titleWeek)!!.setTextColor(Color.WHITE)
            findCachedView<TextView>(ViewIds.priceWeek)!!.setTextColor(Color.WHITE)
            findCachedView<LinearLayout>(ViewIds.quarterPlan)!!.setBackgroundResource(R.drawable.bgr_light_plan_active)
            findCachedView<ImageView>(ViewIds.pointQuarter)!!.setImageDrawable(getDrawable(R.drawable.point_color))
            findCachedView<TextView>(ViewIds.titleQuarter)!!.setTextColor(Color.parseColor("#513ABC"))
            findCachedView<TextView>(ViewIds.priceQuarterWeekly)!!.setTextColor(Color.parseColor("#ACACAC"))
        }
    }

    private fun setupReviews() {
        reviewsLayout = findViewById(R.id.reviewsLayout)
        // Clearing first means a repeated call replaces the four reviews instead of adding
        // duplicates.
        reviewsLayout.removeAllViews()
        loadReviews().forEach { review ->
            reviewsLayout.addView(createReviewView(review))
        }
    }

    private fun openNextScreen() {
        // Only the exact value "before" routes through the permission check. Missing either the
        // foreground or the background location permission leads to the location request screen,
        // and having both leads to registration. Any other value goes straight to MainActivity.
        val intent: Intent = if (FirebaseRemoteConfig.getInstance().getString("premium_order") == "before") {
            if (!LocationChecks.hasLocationPermission(this) || !LocationChecks.hasBackgroundLocationPermission(this)) {
                openLocationRequest()
                return
            } else {
                Intent(this, RegistrationActivity::class.java)
            }
        } else Intent(this, MainActivity::class.java)
        // Clearing the task removes this paywall from the back stack, so Back cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left)
    }

    private fun openLocationRequest() {
        val intent = Intent(this, LocationRequestActivity::class.java)
        // Tells the location request screen which flow it was opened from.
        intent.putExtra("way", "Registration")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        overridePendingTransition(R.xml.slide_from_right, R.xml.slide_to_left)
    }

    /**
     * Builds four fixed reviews from string resources, in order 1 to 4.
     */
    private fun loadReviews(): List<Review> {
        val reviewsList = mutableListOf<Review>()

        reviewsList.add(Review(getString(R.string.review_name_1), getString(R.string.review_message_1)))
        reviewsList.add(Review(getString(R.string.review_name_2), getString(R.string.review_message_2)))
        reviewsList.add(Review(getString(R.string.review_name_3), getString(R.string.review_message_3)))
        reviewsList.add(Review(getString(R.string.review_name_4), getString(R.string.review_message_4)))

        return reviewsList
    }

    private fun initListeners() {
        subscribesBtn = findViewById(R.id.buttonNext)
        closeButton = findViewById(R.id.close_Button)


        // The cast requires the close button's parent to be a FrameLayout. The top margin equals
        // the status bar height, so the button sits below the status bar.
        val params = closeButton.layoutParams as FrameLayout.LayoutParams
        params.setMargins(0, AppUtils.getStatusBarHeight(this).toInt(), 0, 0)

        closeButton.setOnClickListener(this::onCloseClicked)

        // These are the startup values; priceReceiver overwrites them later if fresh prices are
        // broadcast.
        findCachedView<TextView>(ViewIds.priceWeek)!!.text =
            AppPreferences.getInstance(this).getWeekSubscriptionPrice() + "/" + getString(R.string.light_plan_week)
        findCachedView<TextView>(ViewIds.priceQuarter)!!.text =
            AppPreferences.getInstance(this).getQuarterSubscriptionNew() + "/" + getString(R.string.light_plan_week_12)
        findCachedView<TextView>(ViewIds.priceQuarterWeekly)!!.text =
            AppPreferences.getInstance(this).getQuarterWeeklyPrice() + "/" + getString(R.string.light_plan_week)
        findCachedView<TextView>(ViewIds.discount)!!.text =
            AppPreferences.getInstance(this).getDiscount().toString() + "%"

        findCachedView<TextView>(ViewIds.termsText)!!.setOnClickListener(
            this::onTermsClicked
        )

        findCachedView<LinearLayout>(ViewIds.weekPlan)!!.setOnClickListener(
            this::onWeekPlanClicked
        )

        findCachedView<LinearLayout>(ViewIds.quarterPlan)!!.setOnClickListener(
            this::onQuarterPlanClicked
        )

        subscribesBtn.setOnClickListener(this::onSubscribeClicked)

        setupReviews()

    }

    /**
     * The click is always logged. The OnboardingPassFree event is logged only the first time,
     * because the flag is set right after and later closes skip that branch.
     */
    private fun onCloseClicked(view: View) {
        AnalyticsTracker.getInstance(applicationContext).logEvent(AnalyticsNames.lightCloseClick)
        if (!AppPreferences.getInstance(applicationContext).isOnboardingPassFree()) {
            AnalyticsTracker.getInstance(applicationContext).logEvent(AnalyticsNames.OnboardingPassFree)
            AppPreferences.getInstance(applicationContext).setOnboardingPassFree(true)
        }

        openNextScreen()
    }

    private fun onTermsClicked(view: View) {
        // Any failure to launch the browser, such as no app handling the link, is caught and shown
        // as a short toast.
        try {
            val browserIntent =
                Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/eula/"))
            startActivity(browserIntent)
        } catch (e: Exception) {
            Toast.makeText(
                applicationContext,
                getString(R.string.future_not_avalilable),
                Toast.LENGTH_SHORT
            ).show()
            Log.e(LightPremiumActivity::class.java.simpleName, e.message!!)
        }
    }

    private fun onWeekPlanClicked(view: View) {
        selectedPlan = 0
        updatePlanSelection()
    }

    private fun onQuarterPlanClicked(view: View) {
        selectedPlan = 1
        updatePlanSelection()
    }

    /**
     * Buys the plan matching the highlighted row: 0 buys the week subscription, and anything else
     * buys quarterNew.
     */
    private fun onSubscribeClicked(view: View) {
        if (selectedPlan == 0) {
            billingManager!!.purchase(this, SubscriptionType.week)
        } else {
            billingManager!!.purchase(this, SubscriptionType.quarterNew)
        }
    }

    private fun initBilling() {
        // Uses the application context with the "Light" label, and registers this activity as the
        // callback that receives onPurchaseSuccess.
        billingManager = PurchaseManager(application, "Light", this)
    }

    override fun onPurchaseSuccess() {
        // Takes the same route as closing the screen, so the next screen depends only on remote
        // config and permissions, not on which plan was bought.
        openNextScreen()
    }

    private fun createReviewView(review: Review): ReviewView {
        val view = ReviewView(this, review)
        // Every review view gets a listener, but openReview has an empty body.
        view.setOnClickListener { openReview(view) }
        return view
    }

    private fun openReview(view: View) {
        // Reviews do nothing on click.
    }

    /**
     * Maps view ids to views. Only views actually found are stored, so an id with no matching view
     * is looked up again on every call.
     */
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    // Looks up a view by id once and keeps it for later calls.
    fun <T : View> findCachedView(id: Int): T? {
        // The cast is unchecked, so callers must ask for the same view type each time they use a
        // given id. Requesting a different type for a cached id fails when the result is used.
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = findViewById<T>(id)
            if (cachedView != null) viewCache[id] = cachedView
        }
        return cachedView as T?
    }
}
