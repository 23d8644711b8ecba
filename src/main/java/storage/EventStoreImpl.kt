/*
 * Keeps location events as one JSON array in a private SharedPreferences file. Every operation
 * loads the whole list, changes it and writes it back. The methods are synchronized on the single
 * instance from getInstance, so concurrent add and delete calls cannot lose each other's writes.
 */
package storage

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import events.LocationEvent

/**
 * Keeps the events as a JSON list in SharedPreferences, so queued locations outlive the process.
 */
class EventStoreImpl private constructor(context: Context) : EventStore {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    private val gson = Gson()

    private fun load(): MutableList<LocationEvent> {
        // When no string is stored yet, the store is an empty list.
        val json = preferences.getString(KEY_EVENTS, null) ?: return mutableListOf()
        return gson.fromJson(json, object : TypeToken<MutableList<LocationEvent>>() {}.type)
    }

    private fun save(events: List<LocationEvent>) {
        // apply writes to disk in the background, but SharedPreferences updates its in-memory copy
        // at once, so the next load already sees the change.
        preferences.edit().putString(KEY_EVENTS, gson.toJson(events)).apply()
    }

    @Synchronized
    override fun add(event: LocationEvent) {
        save(load().also { it.add(event) })
    }

    @Synchronized
    override fun getAll(): List<LocationEvent> = load()

    @Synchronized
    override fun delete(events: List<LocationEvent>) {
        val stored = load()
        // remove drops the first equal element, so an event stored twice loses one copy for each
        // time it is listed. Listed events that are not stored are ignored.
        events.forEach { stored.remove(it) }
        save(stored)
    }

    companion object {
        private const val PREFS_NAME = "location_events"
        private const val KEY_EVENTS = "events"

        @Volatile private var instance: EventStoreImpl? = null

        @JvmStatic
        fun getInstance(context: Context): EventStoreImpl =
            instance ?: synchronized(this) {
                // The second check inside the lock keeps two threads from building two instances.
                // The application context keeps an activity from being held.
                instance ?: EventStoreImpl(context.applicationContext).also { instance = it }
            }
    }
}
