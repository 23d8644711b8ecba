package storage

import events.LocationEvent

/**
 * Location events kept until the server has accepted them.
 */
interface EventStore {
    fun add(event: LocationEvent)

    /**
     * The stored events, oldest first.
     */
    fun getAll(): List<LocationEvent>

    /**
     * Removes one stored copy of each given event.
     */
    fun delete(events: List<LocationEvent>)
}
