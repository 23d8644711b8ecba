/*
 * Stores account data, plan prices, counters, screen flags and tracking state in one private
 * SharedPreferences file. getInstance keeps a single object per application context. Reads and
 * writes go through small typed helpers, and objects are stored as Gson JSON strings. Most writes
 * use apply, while getDeviceId commits. Several method pairs share one key, so a write through one
 * name changes what the other name reads: token and secretKey, userId and displayName, userName
 * and name, port and mode.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.UUID;

import model.TrackedLocation;
import tracker.tech.library.network.models.Place;
import trip.TripStop;

/**
 * The app's stored settings and account state, kept in SharedPreferences. One instance per
 * application context.
 */
public class AppPreferences implements Preferences {

    private static final String PREFS_NAME = "app_preferences";

    private static final String KEY_TOKEN = "token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_QR_CODE = "qr_code";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_ICON = "icon";
    private static final String KEY_FIREBASE_TOKEN = "firebase_token";
    private static final String KEY_PREMIUM = "premium";
    private static final String KEY_BLACK_DOOR_PREMIUM = "black_door_premium";
    private static final String KEY_APPS_FLYER_PAID_USER = "apps_flyer_paid_user";
    private static final String KEY_ONELINK_CLOSE_DELAY_USER = "onelink_close_delay_user";
    private static final String KEY_TEST_REAL_OB = "test_real_ob";
    private static final String KEY_APP_START_COUNTER = "app_start_counter";
    private static final String KEY_LOCATION_SNACK_BAR_SHOW_COUNT = "location_snack_bar_show_count";
    private static final String KEY_COUNT_PREMIUM_SHOW = "count_premium_show";
    private static final String KEY_NEED_RATE_SHOW = "need_rate_show";
    private static final String KEY_COUNT_RATE = "count_rate";
    private static final String KEY_FIRST_RUN_MAIN_ACTIVITY = "first_run_main_activity";
    private static final String KEY_ONBOARDING_PASS_FREE = "onboarding_pass_free";
    private static final String KEY_ONBOARDING_PASS_LOGGED = "onboarding_pass_logged";
    private static final String KEY_SHOW_ONBOARDING = "show_onboarding";
    private static final String KEY_SETTING_MAIN_MAP = "setting_main_map";
    private static final String KEY_SETTING_HISTORY_MAP = "setting_history_map";
    private static final String KEY_COUNTRY_CODE = "country_code";
    private static final String KEY_PHONE_COUNTRY = "phone_country";
    private static final String KEY_SELECTED_PLACE = "selected_place";
    private static final String KEY_WEEK_SUBSCRIPTION_PRICE = "week_subscription_price";
    private static final String KEY_MONTH3_SUBSCRIPTION = "month3_subscription";
    private static final String KEY_MONTH3_SUBSCRIPTION_INTRO_PRICE = "month3_subscription_intro_price";
    private static final String KEY_QUARTER_SUBSCRIPTION_NEW = "quarter_subscription_new";
    private static final String KEY_MONTH_PRICE = "month_price";
    private static final String KEY_YEAR_PRICE = "year_price";
    private static final String KEY_POLLING_INTERVAL = "polling_interval";
    private static final String KEY_TRACKING_ENABLED = "tracking_enabled";
    private static final String KEY_NOTIFICATIONS_ENABLED = "notifications_enabled";
    private static final String KEY_ACTIVITY_TYPE = "activity_type";
    private static final String KEY_ACTIVITY_CONFIDENCE = "activity_confidence";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LOCATION = "location";

    /**
     * Shared by every getInstance call; it is replaced when a different application context is
     * given.
     */
    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences prefs;
    private final Gson gson = new Gson();

    private AppPreferences(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        // Prefers the application context, so the instance does not keep an activity; the given
        // context is used when it has none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != appContext) {
            instance = new AppPreferences(appContext);
        }
        return instance;
    }

    private String getString(String key) {
        return prefs.getString(key, null);
    }

    /**
     * apply updates the in-memory values at once, so a read right after sees the new value; the
     * disk write happens later.
     */
    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    private <T> T getJson(String key, Class<T> type) {
        String json = getString(key);
        // Null when nothing is stored; otherwise Gson builds the given class from the stored JSON.
        return json == null ? null : gson.fromJson(json, type);
    }

    private void putJson(String key, Object value) {
        // A null value stores a null string, which SharedPreferences treats as removing the key,
        // so getJson then returns null.
        putString(key, value == null ? null : gson.toJson(value));
    }

    // Account. The access token is written as secretKey and read as token: one stored value.

    @Override
    public String getToken() {
        return getString(KEY_TOKEN);
    }

    @Override
    public void setToken(String token) {
        putString(KEY_TOKEN, token);
    }

    public String getSecretKey() {
        return getToken();
    }

    public void setSecretKey(String secretKey) {
        setToken(secretKey);
    }

    @Override
    public Long getUserId() {
        // The contains check tells "no user" (null) apart from a stored id of 0.
        return prefs.contains(KEY_USER_ID) ? prefs.getLong(KEY_USER_ID, 0L) : null;
    }

    public void setUserId(Long userId) {
        if (userId == null) {
            prefs.edit().remove(KEY_USER_ID).apply();
        } else {
            prefs.edit().putLong(KEY_USER_ID, userId).apply();
        }
    }

    /**
     * The screens read displayName as the own user's id (compared with the users' ids and used as
     * the own entry's id), so it is the stored user id as text.
     */
    @Override
    public String getDisplayName() {
        Long userId = getUserId();
        return userId == null ? null : String.valueOf(userId);
    }

    @Override
    public void setDisplayName(String name) {
        // The name must be a decimal number: "42" stores user id 42, and other text makes
        // Long.valueOf throw NumberFormatException. Null removes the id.
        setUserId(name == null ? null : Long.valueOf(name));
    }

    @Override
    public String getEmail() {
        return getString(KEY_EMAIL);
    }

    @Override
    public void setEmail(String email) {
        putString(KEY_EMAIL, email);
    }

    public String getQrCode() {
        return getString(KEY_QR_CODE);
    }

    public void setQrCode(String qrCode) {
        putString(KEY_QR_CODE, qrCode);
    }

    /**
     * A random id made on the first call and kept from then on.
     */
    public synchronized String getDeviceId() {
        String deviceId = getString(KEY_DEVICE_ID);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            // commit writes the id before the method returns. With the method synchronized, two
            // first calls on this instance cannot make two different ids.
            prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
        }
        return deviceId;
    }

    public String getUserName() {
        return getString(KEY_USER_NAME);
    }

    public void setUserName(String userName) {
        putString(KEY_USER_NAME, userName);
    }

    /**
     * The same stored value as getUserName.
     */
    public String getName() {
        return getUserName();
    }

    public void setName(String name) {
        setUserName(name);
    }

    public String getPhone() {
        return getString(KEY_PHONE);
    }

    public void setPhone(String phone) {
        putString(KEY_PHONE, phone);
    }

    public String getIcon() {
        return getString(KEY_ICON);
    }

    public void setIcon(String icon) {
        putString(KEY_ICON, icon);
    }

    public String getFirebaseToken() {
        return getString(KEY_FIREBASE_TOKEN);
    }

    public void setCountryCode(String countryCode) {
        putString(KEY_COUNTRY_CODE, countryCode);
    }

    public void setPhoneCountry(String phoneCountry) {
        putString(KEY_PHONE_COUNTRY, phoneCountry);
    }

    // Premium. Read as isPremium, isPremiumSubscription and isSubscribed: one stored value,
    // written only by the purchase path.

    public boolean isPremium() {
        return getBoolean(KEY_PREMIUM, false);
    }

    /**
     * The only writer of the premium flag that isPremium, isPremiumSubscription and isSubscribed
     * read.
     */
    public void setPremium(boolean premium) {
        putBoolean(KEY_PREMIUM, premium);
    }

    public boolean isPremiumSubscription() {
        return isPremium();
    }

    public boolean isSubscribed() {
        return isPremium();
    }

    /**
     * Kept apart from the premium state: it grants nothing.
     */
    public boolean isBlackDoorPremium() {
        return getBoolean(KEY_BLACK_DOOR_PREMIUM, false);
    }

    public void setBlackDoorPremium(boolean blackDoorPremium) {
        putBoolean(KEY_BLACK_DOOR_PREMIUM, blackDoorPremium);
    }

    public boolean isAppsFlyerPaidUser() {
        return getBoolean(KEY_APPS_FLYER_PAID_USER, false);
    }

    /**
     * The same value as isAppsFlyerPaidUser, for Kotlin's property syntax.
     */
    public boolean getAppsFlyerPaidUser() {
        return isAppsFlyerPaidUser();
    }

    public void setAppsFlyerPaidUser(boolean appsFlyerPaidUser) {
        putBoolean(KEY_APPS_FLYER_PAID_USER, appsFlyerPaidUser);
    }

    public boolean getOnelinkCloseDelayUser() {
        return getBoolean(KEY_ONELINK_CLOSE_DELAY_USER, false);
    }

    public void setOnelinkCloseDelayUser(boolean onelinkCloseDelayUser) {
        putBoolean(KEY_ONELINK_CLOSE_DELAY_USER, onelinkCloseDelayUser);
    }

    public void setTestRealOB(boolean testRealOB) {
        putBoolean(KEY_TEST_REAL_OB, testRealOB);
    }

    // Prices the paywalls show, written by the purchase path.

    public String getWeekSubscriptionPrice() {
        return getString(KEY_WEEK_SUBSCRIPTION_PRICE);
    }

    public void setWeekSubscriptionPrice(String price) {
        putString(KEY_WEEK_SUBSCRIPTION_PRICE, price);
    }

    public String getMonth3Subscription() {
        return getString(KEY_MONTH3_SUBSCRIPTION);
    }

    public void setMonth3Subscription(String price) {
        putString(KEY_MONTH3_SUBSCRIPTION, price);
    }

    public String getMonth3SubscriptionIntroPrice() {
        return getString(KEY_MONTH3_SUBSCRIPTION_INTRO_PRICE);
    }

    public void setMonth3SubscriptionIntroPrice(String price) {
        putString(KEY_MONTH3_SUBSCRIPTION_INTRO_PRICE, price);
    }

    public String getQuarterSubscriptionNew() {
        return getString(KEY_QUARTER_SUBSCRIPTION_NEW);
    }

    public void setQuarterSubscriptionNew(String price) {
        putString(KEY_QUARTER_SUBSCRIPTION_NEW, price);
    }

    public String getMonthPrice() {
        return getString(KEY_MONTH_PRICE);
    }

    public void setMonthPrice(String price) {
        putString(KEY_MONTH_PRICE, price);
    }

    public String getYearPrice() {
        return getString(KEY_YEAR_PRICE);
    }

    public void setYearPrice(String price) {
        putString(KEY_YEAR_PRICE, price);
    }

    /** The quarter plan's price per week, and its saving against the week plan in percent. */
    public String getQuarterWeeklyPrice() {
        return getString("quarter_weekly_price");
    }

    public void setQuarterWeeklyPrice(String price) {
        putString("quarter_weekly_price", price);
    }

    public int getDiscount() {
        // 0 until storePrices has had both the week and the quarter plan.
        return getInt("discount", 0);
    }

    public void setDiscount(int discount) {
        putInt("discount", discount);
    }

    // Counters and screen flags.

    public int getAppStartCounter() {
        return getInt(KEY_APP_START_COUNTER, 0);
    }

    public void incrementAppStartCounter() {
        // Read then write: the stored count plus one, starting from 0, so the first call stores 1.
        putInt(KEY_APP_START_COUNTER, getAppStartCounter() + 1);
    }

    public int getLocationSnackBarShowCount() {
        return getInt(KEY_LOCATION_SNACK_BAR_SHOW_COUNT, 0);
    }

    public void incrementLocationSnackBarShowCount() {
        putInt(KEY_LOCATION_SNACK_BAR_SHOW_COUNT, getLocationSnackBarShowCount() + 1);
    }

    public int getCountPremiumShow() {
        return getInt(KEY_COUNT_PREMIUM_SHOW, 0);
    }

    public void setCountPremiumShow(int count) {
        putInt(KEY_COUNT_PREMIUM_SHOW, count);
    }

    public int getNeedRateShow() {
        return getInt(KEY_NEED_RATE_SHOW, 0);
    }

    public void setNeedRateShow(int needRateShow) {
        putInt(KEY_NEED_RATE_SHOW, needRateShow);
    }

    public int getCountRate() {
        return getInt(KEY_COUNT_RATE, 0);
    }

    public void setCountRate(int countRate) {
        putInt(KEY_COUNT_RATE, countRate);
    }

    public boolean isFirstRunMainActivity() {
        // Defaults to true, so a first run is reported until it is set to false.
        return getBoolean(KEY_FIRST_RUN_MAIN_ACTIVITY, true);
    }

    public void setFirstRunMainActivity(boolean firstRun) {
        putBoolean(KEY_FIRST_RUN_MAIN_ACTIVITY, firstRun);
    }

    public boolean isOnboardingPassFree() {
        return getBoolean(KEY_ONBOARDING_PASS_FREE, false);
    }

    public void setOnboardingPassFree(boolean passFree) {
        putBoolean(KEY_ONBOARDING_PASS_FREE, passFree);
    }

    public boolean isOnboardingPassLogged() {
        return getBoolean(KEY_ONBOARDING_PASS_LOGGED, false);
    }

    public void setOnboardingPassLogged(boolean passLogged) {
        putBoolean(KEY_ONBOARDING_PASS_LOGGED, passLogged);
    }

    public void setShowOnboarding(boolean showOnboarding) {
        putBoolean(KEY_SHOW_ONBOARDING, showOnboarding);
    }

    /** True until the onboarding pager has been walked through once. */
    public boolean isShowOnboarding() {
        return getBoolean(KEY_SHOW_ONBOARDING, true);
    }

    public boolean isSettingMainMap() {
        return getBoolean(KEY_SETTING_MAIN_MAP, false);
    }

    public void setSettingMainMap(boolean checked) {
        putBoolean(KEY_SETTING_MAIN_MAP, checked);
    }

    public boolean isSettingHistoryMap() {
        return getBoolean(KEY_SETTING_HISTORY_MAP, false);
    }

    public void setSettingHistoryMap(boolean checked) {
        putBoolean(KEY_SETTING_HISTORY_MAP, checked);
    }

    public Place getSelectedPlace() {
        // Stored as Gson JSON; null when no place has been selected.
        return getJson(KEY_SELECTED_PLACE, Place.class);
    }

    public void setSelectedPlace(Place place) {
        putJson(KEY_SELECTED_PLACE, place);
    }

    // Tracking state (Preferences).

    @Override
    public void setPollingInterval(int pollingInterval) {
        putInt(KEY_POLLING_INTERVAL, pollingInterval);
    }

    /**
     * The polling interval set through setPollingInterval.
     */
    public int getSampleRate() {
        // 0 when no interval has been set.
        return getInt(KEY_POLLING_INTERVAL, 0);
    }

    @Override
    public void setTrackingEnabled(boolean enabled) {
        putBoolean(KEY_TRACKING_ENABLED, enabled);
    }

    /**
     * 1 while tracking is enabled, else 0.
     */
    @Override
    public int getStatus() {
        return getBoolean(KEY_TRACKING_ENABLED, false) ? 1 : 0;
    }

    @Override
    public void setNotificationsEnabled(boolean enabled) {
        putBoolean(KEY_NOTIFICATIONS_ENABLED, enabled);
    }

    public boolean isNotificationsEnabled() {
        // Defaults to on until it is set otherwise.
        return getBoolean(KEY_NOTIFICATIONS_ENABLED, true);
    }

    /**
     * Host and port hold the last detected activity type and its confidence.
     */
    @Override
    public void setHostAndPort(String host, int port) {
        // One editor writes both values, so they are applied together.
        prefs.edit().putString(KEY_ACTIVITY_TYPE, host).putInt(KEY_ACTIVITY_CONFIDENCE, port).apply();
    }

    @Override
    public String getHost() {
        return getString(KEY_ACTIVITY_TYPE);
    }

    /**
     * The confidence stored with the host; -1 when none is stored.
     */
    @Override
    public int getMode() {
        return getInt(KEY_ACTIVITY_CONFIDENCE, -1);
    }

    public void setMode(int mode) {
        // Writes the same key that setHostAndPort uses for the port.
        putInt(KEY_ACTIVITY_CONFIDENCE, mode);
    }

    /**
     * When the tracker last switched to its moving profile.
     */
    @Override
    public void setMovingStartTime(String time) {
        putString("moving_start_time", time);
    }

    /**
     * When the tracker last switched to its stationary profile.
     */
    @Override
    public void setStopStartTime(String time) {
        putString("stop_start_time", time);
    }

    @Override
    public TrackedLocation getAccount() {
        // A TrackedLocation stored as JSON under the account key; null when none has been stored.
        return getJson(KEY_ACCOUNT, TrackedLocation.class);
    }

    @Override
    public void setAccount(TrackedLocation location) {
        putJson(KEY_ACCOUNT, location);
    }

    @Override
    public TripStop getLocation() {
        // A TripStop stored as JSON under the location key; null when none has been stored.
        return getJson(KEY_LOCATION, TripStop.class);
    }

    @Override
    public void setLocation(TripStop stop) {
        putJson(KEY_LOCATION, stop);
    }
}
