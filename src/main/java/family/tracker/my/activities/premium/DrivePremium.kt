/*
 * Shows a two-plan subscription screen (month or year) and buys the chosen plan through a
 * PurchaseManager created with the "Drive" label and this activity as its PurchaseCallback.
 * onCreate sets the layout and loads preferences before setUpScreen runs, because initViews reads
 * the cached prices from prefs. Tapping a plan card logs an analytics event, stores the choice in
 * selectedPlan and repaints both cards. The subscribe button turns that field into a
 * SubscriptionType. Activity results and destruction are passed on to the purchase manager, and
 * onPurchaseSuccess shows a toast and closes the screen.
 */
package family.tracker.my.activities.premium

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import analytics.AnalyticsTracker
import app.billing2.PurchaseCallback
import app.billing2.PurchaseManager
import app.billing2.SubscriptionType
import butterknife.ButterKnife
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics
import app.core.AppPreferences
import family.tracker.my.R
import app.util.AnalyticsNames
import app.util.AppUtils

class DrivePremium : AppCompatActivity(),
    PurchaseCallback {
    lateinit var subscribesBtn: Button
    lateinit var monthPlanView: LinearLayout
    lateinit var yearPlanView: LinearLayout
    private var monthText: TextView? = null
    private var yearText: TextView? = null
    private var forYearText: TextView? = null
    private var toolbar: Toolbar? = null
    private var subscriptionManager: PurchaseManager? = null
    private var prefs: AppPreferences? = null

    private val tag = DrivePremium::class.java.simpleName
    /**
     * Starts at 1, so the year card is highlighted and bought unless the user taps the month card.
     * Any value other than 0 counts as year.
     */
    private var selectedPlan = 1 // 0 - month, 1 - year
    /**
     * One Bundle is shared by both plan handlers. It is cleared before each event so that it
     * carries only the ITEM_NAME of the current choice.
     */
    private val eventParams = Bundle()
    private val analytics by lazy { FirebaseAnalytics.getInstance(this) }

    private fun initViews() {
        // If prefs were null, both prices would be null and the TextViews would show nothing.
        val monthPrice = prefs?.getMonthPrice()
        val yearPrice = prefs?.getYearPrice()
        subscribesBtn = findViewById(R.id.subscribesBtn)
        monthPlanView = findViewById(R.id.monthPlanView)
        monthText = findViewById(R.id.text_month)
        monthText!!.text = monthPrice
        yearText = findViewById(R.id.text_year)
        yearText!!.text = yearPrice
        forYearText = findViewById(R.id.text_for_year)
        yearPlanView = findViewById(R.id.yearPlanView)
        subscribesBtn.setOnClickListener { onSubscribeClicked(this, it) }
        monthPlanView.setOnClickListener { onMonthPlanClicked(this, it) }
        yearPlanView.setOnClickListener { onYearPlanClicked(this, it) }
    }

    private fun onSubscribeClicked(activity: DrivePremium, view: View) {
        // Maps selectedPlan to a product: 0 gives month, and anything else, including the default
        // 1, gives year.
        val subscription = when(activity.selectedPlan) {
            0 -> SubscriptionType.month
            else -> SubscriptionType.year
        }
        // The !! needs initSubscriptionManager to have run, which setUpScreen does before any
        // click can arrive.
        activity.subscriptionManager!!.purchase(activity, subscription )
    }

    private fun onMonthPlanClicked(activity: DrivePremium, view: View) {
        activity.eventParams.clear()
        activity.eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ChangePlanOnMonth")
        activity.analytics.logEvent(AnalyticsNames.premiumEvent, activity.eventParams)
        activity.selectedPlan = 0
        activity.updatePlanSelection()
    }

    private fun onYearPlanClicked(activity: DrivePremium, view: View) {
        activity.eventParams.clear()
        activity.eventParams.putString(FirebaseAnalytics.Param.ITEM_NAME, "ChangePlanOnYear")
        activity.analytics.logEvent(AnalyticsNames.premiumEvent, activity.eventParams)
        activity.selectedPlan = 1
        activity.updatePlanSelection()
    }

    /**
     * Keeps exactly one card active. The selected card gets the active drawable and white text,
     * and the other gets the inactive drawable and light-gray text. forYearText always follows the
     * year card. For example, selectedPlan = 0 makes the month card white and both year texts
     * gray.
     */
    private fun updatePlanSelection() {
        if (selectedPlan == 0) {
            monthPlanView.setBackgroundResource(R.drawable.bgr_active_pay)
            monthText!!.setTextColor(Color.WHITE)
            yearPlanView.setBackgroundResource(R.drawable.bgr_inactive_pay)
            yearText!!.setTextColor(Color.LTGRAY)
            forYearText!!.setTextColor(Color.LTGRAY)
        } else {
            yearPlanView.setBackgroundResource(R.drawable.bgr_active_pay)
            yearText!!.setTextColor(Color.WHITE)
            forYearText!!.setTextColor(Color.WHITE)
            monthPlanView.setBackgroundResource(R.drawable.bgr_inactive_pay)
            monthText!!.setTextColor(Color.LTGRAY)
        }
    }

    private fun initSubscriptionManager() {
        subscriptionManager = PurchaseManager(application, "Drive", this)
    }

    /**
     * Views must be bound before updatePlanSelection, which dereferences them. The manager must
     * exist before the subscribe button can be tapped.
     */
    private fun setUpScreen() {
        initToolbar()
        initViews()
        initSubscriptionManager()
        updatePlanSelection()
    }

    /**
     * The callback registered in onCreate takes over back handling, so pressing back records
     * the close event here and closes the screen.
     */
    fun onBackPressedAction() {
        AnalyticsTracker.getInstance(applicationContext).trackEvent(AnalyticsNames.premiumClose)
        finish()
    }
 
    fun initToolbar() {
        toolbar = findViewById(R.id.toolbarFriends)
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_up_black)
        // The cast needs the toolbar's parent to be an AppBarLayout. The top margin is the status
        // bar height, so the toolbar sits just below it.
        val lp = toolbar!!.layoutParams as AppBarLayout.LayoutParams
        lp.setMargins(0, AppUtils.getStatusBarHeight(this).toInt(), 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Forwarded before super so the purchase manager sees billing results.
        subscriptionManager!!.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_drive_premium)
        prefs = AppPreferences.getInstance(this)
        ButterKnife.bind(this)
        setUpScreen()
        AnalyticsTracker.getInstance(applicationContext).startScreen(AnalyticsNames.premiumActivity)
        // Records where the screen was opened from. The value is null when the "FROM" extra is
        // missing.
        AnalyticsTracker.getInstance(applicationContext).setSource(intent.getStringExtra("FROM"))
        // The callback is enabled from the start, so every back press logs the close event and
        // finishes the screen.
        onBackPressedDispatcher.addCallback(
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    onBackPressedAction()
                }
            })
    }

    override fun onDestroy() {
        subscriptionManager!!.onDestroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's up arrow goes through the dispatcher, so it takes the same path as the
            // system back button.
            onBackPressedDispatcher.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPurchaseSuccess() {
        // The screen closes right after the success toast.
        Toast.makeText(this, R.string.premium_product_purchased, Toast.LENGTH_SHORT).show()
        finish()
    }
}
