package events

import tracker.location.model.HyperTrackLocation

/**
 * One recorded location waiting in the event store to be uploaded.
 */
data class LocationEvent(val location: HyperTrackLocation)
