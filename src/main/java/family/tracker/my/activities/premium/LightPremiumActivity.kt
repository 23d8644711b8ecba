/*
 * Onboarding paywall. It sells a three-month plan with an optional weekly alternative or, when no
 * network was available at creation, a quarterly plan. onCreate fixes mActualSubscriptionType
 * first, then setUpScreen binds views, registers a local price-update receiver and creates the
 * "Light" PurchaseManager. Initial setup, the week switch and the receiver all call
 * updateSpecialOffer. That method rewrites priceText from prices cached in AppPreferences and
 * shows the special-offer block only when the current plan allows it. Closing and buying both end
 * in goNext, which opens FriendsActivity only after a purchase. Back presses do nothing.
 */
package family.tracker.my.activities.premium

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import analytics.AnalyticsTracker
import app.billing2.PurchaseCallback
import app.billing2.PurchaseManager
import app.billing2.SubscriptionType
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import app.core.AppPreferences
import app.core.Logger
import family.tracker.my.MainApplication
import family.tracker.my.R
import family.tracker.my.activities.family.FriendsActivity
import app.util.AnalyticsNames
import app.util.AnimationUtils2
import app.util.AppUtils
import app.util.ViewUtils

class LightPremiumActivity : AppCompatActivity(),
    PurchaseCallback {
    private lateinit var subscribesBtn: Button
    lateinit var closeButton: ImageView
    private lateinit var weekPlanSwitch: SwitchCompat
    private lateinit var specialOfferLayout: LinearLayout
    private lateinit var priceText: TextView
    private lateinit var termsText: TextView
    private var subscriptionManager: PurchaseManager? = null
    private lateinit var remoteConfig: FirebaseRemoteConfig
    /**
     * Assigned in onCreate before setUpScreen. initViews already calls updateSpecialOffer, which
     * reads this value, so assigning it later would throw an uninitialized lateinit error.
     */
    private lateinit var mActualSubscriptionType: SubscriptionType
    private val tag = this::class.java.simpleName
    private val eventParams = Bundle()

    /**
     * When a price broadcast arrives, the text and offer visibility are recomputed for the current
     * switch state, picking up freshly cached prices.
     */
    private val priceReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            weekPlanSwitch.isChecked.let { updateSpecialOffer(it) }
        }
    }

    /**
     * A purchase opens FriendsActivity and passes on the "Phone" extra, which may be null. Both
     * paths finish this screen.
     */
    private fun goNext(byPurchaseDone: Boolean) {
        Log.d(tag, "goNext purchase = $byPurchaseDone")
        if (byPurchaseDone) {
            val phone = intent?.getStringExtra("Phone")
            startActivity(FriendsActivity.createIntent(this, phone))
        }
        finish()
    }

    private fun initViews() {
        subscribesBtn = findViewById(R.id.buttonNext)
        closeButton = findViewById(R.id.close_Button)
        weekPlanSwitch = findViewById(R.id.switch_week_plan)
        specialOfferLayout = findViewById(R.id.special_offer_layout)
        priceText = findViewById(R.id.priceText)
        termsText = findViewById(R.id.termsText)
        closeButton.setOnClickListener { onCloseClicked(this, it) }
        weekPlanSwitch.setOnCheckedChangeListener { _, isChecked -> onSwitchChanged(this, isChecked) }
        // Paints the price text and offer block once before any switch change happens.
        updateSpecialOffer(weekPlanSwitch.isChecked)
        val policyUrl = getString(R.string.policy_url)
        termsText.setOnClickListener { openPolicyUrl(policyUrl, this, it) }
        subscribesBtn.setOnClickListener { onSubscribeClicked(this, it) }
    }

    private fun onCloseClicked(activity: LightPremiumActivity, view: View) {
        activity.onNotNowClicked()
    }

    private fun onSwitchChanged(activity: LightPremiumActivity, isChecked: Boolean) {
        activity.updateSpecialOffer(isChecked)
    }

    /**
     * If no activity can open the URL, the exception is caught and a "not available" toast is
     * shown instead.
     */
    private fun openPolicyUrl(policyUrl: String, activity: LightPremiumActivity, view: View) {
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW)
            browserIntent.setData(Uri.parse(policyUrl))
            activity.startActivity(browserIntent)
        } catch (ex: Exception) {
            Toast.makeText(
                activity.applicationContext,
                activity.getString(R.string.future_not_avalilable),
                Toast.LENGTH_SHORT
            )
                .show()
            Logger.logError(LightPremiumActivity::class.java.simpleName, ex.message!!, null)
        }
    }

    private fun onSubscribeClicked(activity: LightPremiumActivity, view: View) {
        // In month3 mode the switch chooses the product: on gives week, off gives month3. In
        // quarterNew mode the switch is ignored and quarterNew is always bought.
        if (activity.mActualSubscriptionType.equals(SubscriptionType.month3)) {
            val subscriptionType = when {
                activity.weekPlanSwitch.isChecked -> SubscriptionType.week
                else -> SubscriptionType.month3
            }
            activity.subscriptionManager!!.purchase(activity, subscriptionType)
        } else {
            activity.subscriptionManager!!.purchase(activity, SubscriptionType.quarterNew)
        }
    }

    private fun initSubscriptionManager() {
        subscriptionManager = PurchaseManager(application, "Light", this)
    }

    private fun setUpScreen() {
        initViews()
        // The receiver is registered after initViews because onReceive reads weekPlanSwitch. It is
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(
            priceReceiver,
            IntentFilter(AnalyticsNames.priceReceived)
        )
        initSubscriptionManager()
    }

    private fun onNotNowClicked() {
        AnalyticsTracker.getInstance(applicationContext).trackEvent(AnalyticsNames.lightCloseClick)
        // The OnboardingPassFree event is sent to both trackers only the first time. The flag is
        // set afterwards, so later closes skip it.
        if (!AppPreferences.getInstance(applicationContext).isOnboardingPassFree()) {
            AnalyticsTracker.getInstance(applicationContext).trackEvent(AnalyticsNames.OnboardingPassFree)
            (application as MainApplication).trackEvent(AnalyticsNames.OnboardingPassFree)
            AppPreferences.getInstance(applicationContext).setOnboardingPassFree(true)
        }
        goNext(false)
    }

    /**
     * Returns whether the special offer may be shown. quarterNew gives trial text plus the
     * quarterly price and allows it. A checked week switch shows the weekly price and forbids it.
     * Otherwise a non-blank intro price X is prefixed as "start with X then " and the offer is
     * allowed. A null or blank intro price leaves the prefix empty and forbids the offer. For
     * example, an intro price of "" produces only the month3 price plus the billed-monthly text,
     * and the method returns false.
     */
    private fun updatePriceText(): Boolean {
        val localText: String
        var offerAllowed = true
        val prefs = AppPreferences.getInstance(this)
        if (mActualSubscriptionType.equals(SubscriptionType.quarterNew)) {
            localText =
                "${getString(R.string.light_premium_days_trial)} ${prefs.getQuarterSubscriptionNew()} ${
                    getString(
                        R.string.light_premium_billed_quarter
                    )
                }"
        } else {
            if (weekPlanSwitch.isChecked) {
                localText = getString(R.string.price_per_week, prefs.getWeekSubscriptionPrice())
                offerAllowed = false
            } else {
                val introPrice = prefs.getMonth3SubscriptionIntroPrice()?.takeIf { it.isNotBlank() }?.let {
                    getString(R.string.light_premium_startWithThen, it) + " "
                } ?: ""
                if (introPrice.isEmpty()) {
                    offerAllowed = false
                }

                localText = introPrice +
                    "${prefs.getMonth3Subscription()} ${getString(R.string.light_premium_billed_monthly)}"
            }
        }
        priceText.text = localText
        return offerAllowed
    }

    private fun updateSpecialOffer(isChecked: Boolean) {
        val offerAllowed = updatePriceText()
        // The block shows only when the switch is off and updatePriceText allowed the offer.
        ViewUtils.setVisible(specialOfferLayout, !isChecked && offerAllowed)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        subscriptionManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_light_new)
        // Network availability is checked only here. Being offline at creation locks the screen
        // into quarterNew for its whole lifetime.
        mActualSubscriptionType = when(AppUtils.isNetworkAvailable(applicationContext)) {
            false -> SubscriptionType.quarterNew
            else -> SubscriptionType.month3
        }
        remoteConfig = FirebaseRemoteConfig.getInstance()
        setUpScreen()
        AnalyticsTracker.getInstance(applicationContext).startScreen(AnalyticsNames.lightPremiumActivity)
        AnalyticsTracker.getInstance(applicationContext).trackEvent(AnalyticsNames.lightPremium)
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein6)
        // The fade-in is loaded every time but started only when AppUtils.isIndia returns true.
        if (AppUtils.isIndia(applicationContext)) {
            priceText.startAnimation(fadeIn)
        }
        // BackPressCallback is enabled and does nothing, so back presses are consumed. The screen
        // can only be left through the close button or a purchase.
        onBackPressedDispatcher.addCallback(BackPressCallback())
    }

    class BackPressCallback : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Back navigation is swallowed on this screen
        }
    }

    override fun onDestroy() {
        subscriptionManager!!.onDestroy()
        // Matches the registration in setUpScreen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(priceReceiver)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The subscribe button's pulse is stopped while paused and restarted in onResume.
        AnimationUtils2.cancelAnimation(subscribesBtn)
    }

    override fun onResume() {
        super.onResume()
        AnimationUtils2.restartPulse(subscribesBtn)
    }

    override fun onPurchaseSuccess() {
        goNext(true)
    }

    companion object IntentFactory {
        /**
         * "Phone" is added only when non-null, which goNext later reads back. "AddFirstFriend" is
         * always set to true.
         */
        fun createIntent(context: Context, phoneFromIncomingCall: String?): Intent {
            val intent = Intent(context, LightPremiumActivity::class.java)
            phoneFromIncomingCall?.let {
                intent.putExtra("Phone", phoneFromIncomingCall)
            }
            intent.putExtra("AddFirstFriend", true)
            return intent
        }
    }
}
