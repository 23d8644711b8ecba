/*
 * Gives Gson the generic list type for parsing countries_locations.
 */
package app.country

import com.google.gson.reflect.TypeToken

internal class CountryListTypeToken : TypeToken<List<CountryJson>>()
