/*
 * Hosts the family list fragment and, based on the launching intent's extras, may show an SMS
 * invite dialog and send the user to registration or to the premium screen. createIntent always
 * sets "AddFirstFriend" and sets "Event" to the phone number only when it is non-null. In
 * onCreate, an "Event" extra opens a dialog whose buttons call the companion handlers. Those
 * handlers log through the activity's shared analyticsParams bundle and analytics instance, so
 * they depend on onCreate having assigned analytics first. After that, "AddFirstFriend" sends a
 * user with a blank name or phone to registration; without it, an unsubscribed user is sent to the
 * premium screen.
 */
package family.tracker.my.activities.family

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import app.core.AppPreferences
import app.core.Logger
import app.friends.FamilyFragment
import analytics.AnalyticsTracker
import app.util.AnalyticsNames

import family.tracker.my.R
import family.tracker.my.activities.BaseActivity
import family.tracker.my.activities.premium.PremiumActivity
import family.tracker.my.activities.registration.RegistrationActivity

class FriendsActivity : BaseActivity() {

    /**
     * One bundle is reused for every event and cleared before each one, so keys from an earlier
     * event never carry over.
     */
    private val analyticsParams = Bundle()
    /**
     * Null until onCreate assigns it; the dialog handlers dereference it with !!, so they only
     * work after onCreate.
     */
    private var analytics: FirebaseAnalytics? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_places)

       // Assigned before the "Event" branch because that branch and both button handlers
       // dereference it.
       analytics = FirebaseAnalytics.getInstance(this.applicationContext)
        AnalyticsTracker.get(applicationContext).track(AnalyticsNames.friendsActivity)

        showFragment(FamilyFragment.newInstance(), FamilyFragment.TAG)
        // Only the presence of the extra is checked; its value is ignored.
        val addFirstFriend = intent.hasExtra("AddFirstFriend")
        // The "Event" value is the phone number that onInviteConfirmed later uses as the SMS
        // recipient.
        if (intent.hasExtra("Event")) {
            analyticsParams.clear()
            analyticsParams.putString("coupon", "EventShowAlert")
            analytics!!.logEvent(AnalyticsNames.myFamilyEvent, analyticsParams)

            val dialog = AlertDialog.Builder(this)
            // trimIndent drops the blank first and last lines and the shared indentation, leaving
            // one line per string resource.
            dialog.setMessage(
                """
    ${getString(R.string.user_is_not_register)}
    ${getString(R.string.user_send_invite)}
    """.trimIndent()
            )
            dialog.setPositiveButton(
                getString(R.string.dialog_ok)
            ) { di, which ->
                onInviteConfirmed(
                    this,
                    di,
                    which
                )
            }
            dialog.setNegativeButton(
                getString(R.string.dialog_cancel)
            ) { di, which ->
                onInviteCancelled(
                    this,
                    di,
                    which
                )
            }
            // The dialog cannot be dismissed with back or an outside touch, so the user must
            // choose OK or Cancel.
            dialog.setCancelable(false)
            dialog.show()
        }

        // Runs right after show() returns, because showing the dialog does not block; registration
        // or premium may therefore open on top of the dialog.
        if (addFirstFriend) {
            val preferences = AppPreferences.getInstance(applicationContext)
            val userName = preferences.getUserName()
            val phone = preferences.getPhone()
            // A missing name or phone, or one that is only whitespace, counts as not registered.
            if (userName == null || userName.isBlank() ||
                phone == null || phone.isBlank()
            ) {
                RegistrationActivity.start(this)
            }
        } else {
            val preferences = AppPreferences.getInstance(this)
            if (!preferences.isSubscribed()) {
                val startPremiumActivity = Intent(this, PremiumActivity::class.java)
                startPremiumActivity.putExtra("FROM", "fromFriends")
                startActivity(startPremiumActivity)
            }
        }
    }

    companion object {
        private val TAG: String = FriendsActivity::class.java.simpleName
        fun createIntent(context: Context?, phone: String?): Intent {
            val intent = Intent(
                context, FriendsActivity::class.java
            )
            if (phone != null) {
                intent.putExtra("Event", phone)
            }
            // Always set, so an intent from here always takes the registration check in onCreate
            // and never the premium branch.
            intent.putExtra("AddFirstFriend", true)
            return intent
        }

        /**
         * Only reached from the dialog, which appears only when "Event" is present, so the
         * recipient is the phone number passed to createIntent.
         */
        private fun onInviteConfirmed(activity: FriendsActivity, unused: DialogInterface?, unused2: Int) {
            activity.analyticsParams.clear()
            activity.analyticsParams.putString("item_name", "ClickAlertOk")
            activity.analytics!!.logEvent(AnalyticsNames.myFamilyEvent, activity.analyticsParams)
            val uri =
                Uri.parse("smsto:" + activity.intent.getStringExtra("Event"))
            val intent = Intent(Intent.ACTION_SENDTO, uri)
            intent.putExtra(
                "sms_body",
                """
     ${activity.getString(R.string.invite_to_app)}
     https://www.familyapp.example/invite
     """.trimIndent()
            )
            // With no app to handle ACTION_SENDTO, startActivity throws ActivityNotFoundException;
            // it is caught and logged so the activity keeps running.
            try {
                activity.startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                Logger.error(TAG, "error occurred: ", e)
            }
        }

        private fun onInviteCancelled(activity: FriendsActivity, dialog: DialogInterface, unused: Int) {
            activity.analyticsParams.clear()
            activity.analyticsParams.putString("item_name", "ClickAlertCancel")
            activity.analytics!!.logEvent(AnalyticsNames.myFamilyEvent, activity.analyticsParams)
            dialog.dismiss()
        }
    }
}
