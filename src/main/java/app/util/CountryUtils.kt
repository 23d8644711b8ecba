/*
 * Finds the device's country code by trying the SIM, then the network, then the locale, and
 * finally a caller default, and stores the outcome in one process-wide companion field.
 * resolveCountry runs detection, with "us" as the default, only while that field is null; later
 * calls return the stored value until setCachedCountry replaces it. Each reader catches exceptions
 * and returns null, so a failure simply moves on to the next source.
 */
package app.util

import android.content.Context
import android.telephony.TelephonyManager
import app.core.Logger

class CountryUtils {

    companion object {

        /**
         * A plain static field with no synchronization, shared by every caller.
         */
        private var cachedCountry: String? = null

        fun getCachedCountry() = cachedCountry

        fun setCachedCountry(country: String?) {
            cachedCountry = country
        }

        /**
         * Order:
         * 1. SIM card
         * 2. Network
         * 3. Locale
         */
        fun detectCountry(context: Context, defaultCountryIsoCode: String): String {
            val simCountry = readSimCountry(context)
            // TelephonyManager gives an empty string when it cannot tell, which also falls
            // through; telephony codes are lower case, while the locale gives upper case.
            if (!simCountry.isNullOrEmpty()) {
                return simCountry
            }

            val networkCountry = readNetworkCountry(context)
            if (!networkCountry.isNullOrEmpty()) {
                return networkCountry
            }

            val localeCountry = readLocaleCountry(context)
            if (!localeCountry.isNullOrEmpty()) {
                return localeCountry
            }

            return defaultCountryIsoCode
        }

        fun resolveCountry(context: Context): String? {
            // Setting the cache to null makes the next call detect again.
            if (getCachedCountry() != null) {
                return getCachedCountry()
            }

            setCachedCountry(detectCountry(context, "us"))
            return getCachedCountry()
        }

        private fun readLocaleCountry(context: Context): String? {
            return try {
                context.resources.configuration.locale.country
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        private fun readNetworkCountry(context: Context): String? {
            return try {
                // A missing telephony service makes this cast throw, which the catch turns into
                // null.
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                manager.networkCountryIso
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        private fun readSimCountry(context: Context): String? {
            return try {
                val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                manager.simCountryIso
            } catch (e: Exception) {
                Logger.error("MyCountyUtils", e.message, e)
                e.printStackTrace()
                null
            }
        }
    }
}
