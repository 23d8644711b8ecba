/*
 * Shows a subscription offer, lets the user pick a plan and starts the purchase through
 * PurchaseManager, closing the screen once the purchase succeeds. onCreate picks the plan family
 * from network availability, reads the "FROM" extra and runs setupScreen, which wires the views,
 * registers a local price receiver and creates the manager. The price text is rebuilt from
 * AppPreferences whenever the week switch toggles or a price broadcast arrives. onDestroy releases
 * the manager and unregisters the receiver that setupScreen set up.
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
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.BindView
import butterknife.ButterKnife
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import analytics.AnalyticsTracker
import app.core.AppPreferences
import app.core.Logger
import app.util.AnalyticsNames
import app.util.AnimationUtils2
import app.util.AppUtils
import app.billing2.PurchaseCallback
import app.billing2.PurchaseManager
import app.billing2.SubscriptionType
import family.tracker.my.R

class PremiumActivity : AppCompatActivity(), PurchaseCallback {
    private val logTag: String = PremiumActivity::class.java.simpleName
    private val analytics by lazy { FirebaseAnalytics.getInstance(this) }


    @BindView(R.id.subscribesBtn)
    lateinit var subscribesBtn: Button
    private var toolbar: Toolbar? = null
    private var subscriptionManager: PurchaseManager? = null
    private lateinit var appPreferences: AppPreferences
    /**
     * Overwritten in onCreate by the "FROM" intent extra, which may be null; it feeds both the
     * purchase manager's source name and the analytics tracker.
     */
    private var fromSource: String? = ""
    private lateinit var termsText: TextView
    private lateinit var closeButton:View
    /**
     * Set once in onCreate before any view code runs: quarterNew when no network is available,
     * month3 otherwise.
     */
    private lateinit var subscriptionType: SubscriptionType
    private lateinit var priceText:TextView
    private lateinit var weekPlanSwitch: SwitchCompat

    private fun initViews() {
        subscribesBtn = findViewById<Button>(R.id.subscribesBtn)
        subscribesBtn.setOnClickListener {
            // Maps the screen state to a product: month3 with the switch on buys week, with it off
            // buys month3, and the offline quarterNew case ignores the switch.
            val purchaseType = if (subscriptionType == SubscriptionType.month3) {
                if (weekPlanSwitch.isChecked) SubscriptionType.week else SubscriptionType.month3
            } else {
                SubscriptionType.quarterNew
            }
            subscriptionManager!!.purchase(this, purchaseType)
        }

        // Assigned before updatePriceText runs at the end of initViews, since that method reads
        // the switch's checked state.
        weekPlanSwitch = findViewById(R.id.switch_week_plan)
        weekPlanSwitch.setOnCheckedChangeListener { _, _ ->
            updatePriceText()
        }

        priceText = findViewById<TextView>(R.id.priceText)
        termsText = findViewById<TextView>(R.id.termsText)
        closeButton = findViewById<View>(R.id.skipText)
        closeButton.setOnClickListener {
            // Going through the dispatcher makes the skip control trigger the back callback from
            // onCreate, so the close event is logged as for a back press.
            onBackPressedDispatcher.onBackPressed()
        }
        val url = this@PremiumActivity.getString(R.string.policy_url)
        termsText.setOnClickListener(View.OnClickListener {
            // If no activity can be started for the policy URL and an exception is thrown, a short
            // toast is shown and the error is logged instead.
            try {
                val i: Intent = Intent(Intent.ACTION_VIEW)
                i.setData(Uri.parse(url))
                this@PremiumActivity.startActivity(i)
            } catch (e: Exception) {
                Toast.makeText(
                    this@PremiumActivity.getApplicationContext(),
                    this@PremiumActivity.getString(R.string.future_not_avalilable),
                    Toast.LENGTH_SHORT
                ).show()
                Logger.logError(
                    LightPremiumActivity::class.java.getSimpleName(),
                    e.message!!,
                    null
                )
            }
        })
        updatePriceText()

    }


    private fun initSubscriptionManager() {
        val fromValue = fromSource
        // The local shadows the field: a null source gives "MainPremium", while "push" gives
        // "MainPremium_push".
        val fromSource = if (fromValue != null) "MainPremium" + "_" + fromValue else "MainPremium"
        subscriptionManager = PurchaseManager(application,fromSource,this)
    }

    private fun setupScreen() {
        initToolbar()
        // Runs before the receiver is registered, so priceText and weekPlanSwitch exist when a
        // broadcast triggers updatePriceText.
        initViews()
        LocalBroadcastManager.getInstance(this).registerReceiver(priceReceiver,IntentFilter(AnalyticsNames.priceReceived))
        initSubscriptionManager()
    }

    /**
     * Created at construction, so it already exists when setupScreen registers it; each price
     * broadcast just recomputes the text from stored preferences.
     */
    private val priceReceiver = object : BroadcastReceiver(){
        override fun onReceive(context: Context, intent: Intent) {
            updatePriceText()
        }
    }
    private fun updatePriceText(){
        val appPreferences = AppPreferences.getInstance(this)
        if (subscriptionType == SubscriptionType.quarterNew) {
            priceText.setText(getString(R.string.light_premium_days_trial) + " " + appPreferences.getQuarterSubscriptionNew() + " " + getString(
                R.string.light_premium_billed_quarter
            ))
        } else {
            val selectedWeek = weekPlanSwitch.isChecked
            val priceStr = if (selectedWeek){
                getString(R.string.price_per_week,appPreferences.getWeekSubscriptionPrice())
            }else{
                val month3Intro = appPreferences.getMonth3SubscriptionIntroPrice()
                // Intro price prefix only when a non-blank intro price is known
                val introStr: String = if (month3Intro != null) {
                    month3Intro.takeIf { !it.isBlank() }
                        ?.let { getString(R.string.light_premium_startWithThen, it) + " " }
                } else {
                    null
                } ?: ""

                val month3 = appPreferences.getMonth3Subscription()
                introStr + month3 + " " + getString(R.string.light_premium_billed_monthly)

            }
            priceText.text = priceStr
        }
    }

    /**
     * Only logs and records the close event; the actual navigation happens in the callback
     * registered in onCreate.
     */
    fun handleBackPressed() {
        Log.d(logTag, "handleBackPressed")
        AnalyticsTracker.getInstance(applicationContext).logEvent(AnalyticsNames.premiumClose)

    }

    fun initToolbar() {
        toolbar = findViewById<Toolbar>(R.id.toolbarFriends)
        setSupportActionBar(toolbar)
        supportActionBar!!.title = ""
        val params = toolbar!!.layoutParams as AppBarLayout.LayoutParams
        params.setMargins(0, AppUtils.getStatusBarHeight(this).toInt(), 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Hands the result to the purchase manager before the framework's own handling; it relies
        // on initSubscriptionManager having already run.
        subscriptionManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_premium_new)
        // Must be set before setupScreen, because updatePriceText and the buy button read this
        // lateinit field and would throw if it were uninitialized.
        subscriptionType =
            if (!AppUtils.isNetworkAvailable(this.getApplicationContext())) SubscriptionType.quarterNew else SubscriptionType.month3
        appPreferences = AppPreferences.getInstance(this)
        ButterKnife.bind(this)
        fromSource = getIntent().getStringExtra("FROM")
        setupScreen()
        AnalyticsTracker.getInstance(applicationContext).logScreenView(AnalyticsNames.premiumActivity)
        AnalyticsTracker.getInstance(applicationContext).setFromSource(fromSource)
        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein6)
        AppPreferences.getInstance(this).isAppsFlyerPaidUser()
        if (AppUtils.isIndia(this.getApplicationContext())) {
            priceText.startAnimation(fadeIn)
        }


        this.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPressed()
                // Disabling this callback before re-dispatching lets the next handler, ultimately
                // the default finish, run instead of recursing into this one; it is re-enabled
                // afterwards.
                this.isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                this.isEnabled = true
            }
        })
    }


    override fun onDestroy() {
        // Undoes the two registrations made in setupScreen.
        subscriptionManager!!.onDestroy()
        LocalBroadcastManager.getInstance(this).unregisterReceiver(priceReceiver)
        super.onDestroy()
    }

    public override fun onPause() {
        super.onPause()
        // The button pulse is stopped while paused and restarted in onResume.
        AnimationUtils2.cancelAnimation(subscribesBtn)
    }


    override fun onResume() {
        super.onResume()
        AnimationUtils2.restartPulse(subscribesBtn)
    }


    override fun onPurchaseSuccess() {
        // PurchaseCallback hook; this activity was passed to PurchaseManager as its callback, and
        // it closes itself after the confirmation toast.
        Toast.makeText(this,R.string.premium_product_purchased,Toast.LENGTH_SHORT).show()
        finish()
    }
}
