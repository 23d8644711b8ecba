/*
 * Builds one shared list of Country entries from raw JSON resources and answers lookups by iso
 * code and dial prefix. Construction parses countries_locations with Gson and uses it directly
 * when it looks complete. Otherwise the legacy countries list supplies iso and prefix, and
 * coordinates are matched in by iso. Each entry gets a display name from the default locale and a
 * drawable found by lowercased iso. getInstance creates the single instance lazily under a lock.
 */
package app.country

import android.annotation.SuppressLint
import android.content.Context
import app.core.Logger
import app.util.AppUtils
import com.google.gson.Gson
import family.tracker.my.R
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.util.Locale

class CountryMaster private constructor(context: Context) {

    val countries = ArrayList<Country>()

    init {
        val listCountriesJson = loadLocations(context)

        if (listCountriesJson.isEmpty()) {
            Logger.error("CountryMaster", "locations empty", null)
        }

        // The locations list is used only with more than 200 entries and a first entry having both
        // code and tel. For example, 150 entries, or a first entry without tel, sends init to the
        // legacy path.
        val useLocations = listCountriesJson.size > 200 &&
                listCountriesJson.firstOrNull()?.let {
                    it.code != null && it.tel != null
                } == true

        if (useLocations) {
            addCountriesFromLocations(listCountriesJson, context)
        } else {
            // countries_locations is not usable, fall back to the legacy countries list

            val listCountriesSimpleJson = loadLegacyCountries(context)
            Logger.error("CountryMaster", "init by legacy countries, first location = ${listCountriesJson.firstOrNull()}", null)

            addLegacyCountries(listCountriesSimpleJson, context, listCountriesJson)
        }
    }

    @SuppressLint("DefaultLocale")
    internal fun getFlagResourceId(isoCode: String, ctx: Context): Int {
        // getIdentifier returns 0 when no drawable has that name; e.g. " US " looks up
        // "drawable/us".
        return ctx.resources.getIdentifier("drawable/${isoCode.trim { it <= ' ' }.lowercase()}", null, ctx.packageName)
    }

    private fun loadLocations(context: Context): List<CountryJson> {
        val json = readRawResource(context, R.raw.countries_locations)
        return Gson().fromJson(json, CountryListTypeToken().type)
    }

    /**
     * Reads the whole resource as UTF-8 text; an IOException is logged and yields null.
     */
    private fun readRawResource(context: Context, resourceId: Int): String? {
        return try {
            context.resources.openRawResource(resourceId).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: IOException) {
            Logger.error("CountryMaster", e.message, e)
            null
        }
    }

    /**
     * Reads the legacy list that holds only iso codes and dial prefixes.
     */
    private fun loadLegacyCountries(context: Context): List<CountryJsonSimple> {
        val json = readRawResource(context, R.raw.countries)
        val array = try {
            // A JSONException is logged and replaced by an empty array, so the legacy path then
            // adds no countries.
            JSONArray(json)
        } catch (e: JSONException) {
            Logger.error("CountryMaster", e.message, e)
            JSONArray() // empty array
        }
        val countriesSimple = mutableListOf<CountryJsonSimple>()
        for (index in 0 until array.length()) {
            // Elements that are not objects are skipped; missing keys become empty strings through
            // optString.
            array.optJSONObject(index)?.let { map ->
                val iso = map.optString("iso")
                val tel = map.optString("tel")
                countriesSimple.add(CountryJsonSimple(iso, tel))
            }
        }
        return countriesSimple
    }

    private fun addLegacyCountries(
        listCountriesJson: List<CountryJsonSimple>,
        context: Context,
        locations: List<CountryJson>
    ) {
        listCountriesJson.forEach { json: CountryJsonSimple ->
            val isoCode = json.iso
            val name = getCountryName(isoCode)
            val drawableId = getFlagResourceId(isoCode, context)

            // Coordinates are joined to legacy entries by iso code. An entry with no match is
            // still added, with null location and locations.
            val location = locations.firstOrNull { it.code == isoCode }
            if (location == null) {
                Logger.error("CountryMaster", "Country location not found for iso: $isoCode, size = ${locations.size}, first = ${locations.firstOrNull()}", null)
            }

            val country = Country(name, isoCode, json.dialPrefix, drawableId, location?.location?.toLatLng(), location?.locations?.map { it.toLatLng() })
            this.countries.add(country)
        }
    }

    private fun addCountriesFromLocations(countries: List<CountryJson>, context: Context) {
        countries.forEach { json ->
            val isoCode = json.code
            val dialPrefix = json.tel
            // Entries missing iso or prefix are logged and left out; the rest keep file order.
            if (isoCode != null && dialPrefix != null) {
                val name = getCountryName(isoCode)
                val drawableId = getFlagResourceId(isoCode, context)
                val country = Country(name, isoCode, dialPrefix, drawableId, json.location?.toLatLng(), json.locations?.map { it.toLatLng() })
                this.countries.add(country)
            } else {
                Logger.error("CountryMaster", "Invalid country: $json", null)
            }
        }
    }

    fun findByDialPrefix(dialPrefix: String): Country? {
        // When several entries share a prefix, the earliest in list order wins. A miss is logged
        // with a stack trace and returns null.
        val country = countries.firstOrNull { it.mDialPrefix == dialPrefix }
        if (country == null) {
            val e = "country not found by dial prefix: $dialPrefix"
            Logger.error("CountryMaster", e, RuntimeException(e))
        }
        return country
    }

    fun findByIsoCode(isoCode: String): Country? {
        return countries.firstOrNull { it.mCountryIso == isoCode }
    }

    fun getDefaultCountry(): Country {
        // Throws IllegalStateException when no entry has iso "US", e.g. when both resources
        // yielded nothing.
        return checkNotNull(findByIsoCode("US"))
    }

    private fun getCountryName(isoCode: String): String {
        // displayCountry renders the iso region in the default display locale; characters up to
        // space are trimmed from both ends.
        val local = Locale(Locale.getDefault().displayLanguage, isoCode)
        return local.displayCountry.trim { it <= ' ' }
    }

    fun getCountryFromPhone(ctx: Context): Country {
        val countryCode = AppUtils.getCountryRegionFromPhone(ctx)
        // Falls back to the US entry when the phone's region matches no entry.
        return findByIsoCode(countryCode) ?: getDefaultCountry()
    }

    companion object Companion {

        @Volatile
        private var instance: CountryMaster? = null

        @JvmStatic
        fun getInstance(context: Context): CountryMaster {
            // The volatile field lets readers skip the lock once set, and the re-check inside
            // synchronized stops two threads from building two instances. Only the first caller's
            // context is used for loading.
            return CountryMaster.instance ?: synchronized(this) {
                CountryMaster.instance ?: CountryMaster(context).also { CountryMaster.instance = it }
            }
        }

        @JvmStatic
        fun obtain(context: Context): CountryMaster = getInstance(context)
    }
}
