/*
 * Moves a GoogleMap camera onto a country in chained steps, reporting progress 20, 40 and 100 and
 * calling next at the end. It first zooms fully out to level 0 on the centre; with locations, it
 * then fits their bounds with 100 padding and tightens to 0 padding, otherwise it zooms to levels
 * 4 and 6 on the centre, each step taking 2000 ms. Each step starts only in the previous step's
 * callback, so order holds. Without a centre it logs an error and calls neither setProgress nor
 * next.
 */
package app.util

import app.country.Country
import app.core.Logger
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngBounds
import com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds

fun GoogleMap.runApproachAnimation(
    country: Country,
    setProgress: BodyHandler<Int>,
    next: VoidCallback
) {
    Logger.debug("MapExt", "runApproachAnimation: country = $country")

    val countryCenter = country.location
    val countryLocations = country.locations
    // Kept outside the lambdas so the last step can reuse bounds and reassign update.
    var boundBuilder: LatLngBounds.Builder
    var bounds: LatLngBounds
    var update: CameraUpdate

    countryCenter?.also { nonNullCenter ->
        run {
            Logger.debug("MapExt", "SimpleMapFinishCallback 20")

            setProgress.invoke(20)

            // No duration is passed to animateCamera here; the 1_000 goes to the callback.
            animateCamera(
                newLatLngZoom(
                    nonNullCenter,
                    0f
                ),
                CameraAnimationCallback(1_000) {
                    Logger.debug("MapExt", "SimpleMapFinishCallback 40")

                    setProgress.invoke(40)

                    // An empty list takes the fallback too: LatLngBounds.Builder.build throws
                    // IllegalStateException when no point was included.
                    countryLocations?.takeIf { it.isNotEmpty() }?.also { locations ->
                        run {
                            boundBuilder = LatLngBounds.Builder()

                            // Every location widens the bounds, so all of them end up in view.
                            for (loc in locations) {
                                boundBuilder.include(loc)
                            }

                            bounds = boundBuilder.build()
                            update = newLatLngBounds(
                                bounds,
                                100.toPixels()
                            )

                            animateCamera(
                                update,
                                2_000,
                                CameraAnimationCallback {
                                    Logger.debug("MapExt", "SimpleMapFinishCallback 100")

                                    setProgress.invoke(100)

                                    // Same bounds with zero padding, so the points reach the map's
                                    // edges for the final step.
                                    update = newLatLngBounds(bounds, 0.toPixels())

                                    animateCamera(update, 2_000, CameraAnimationCallback {
                                        Logger.debug("MapExt", "SimpleMapFinishCallback end")
                                        next.invoke()
                                    })
                                }
                            )
                        }
                    } ?: kotlin.run {
                        // Taken when locations is null or empty: two zooms on the centre, to 4
                        // then 6.
                        animateCamera(
                            newLatLngZoom(nonNullCenter, 4f),
                            2_000,
                            CameraAnimationCallback {
                                Logger.debug("MapExt", "SimpleMapFinishCallback 100")

                                setProgress.invoke(100)

                                animateCamera(
                                    newLatLngZoom(nonNullCenter, 6f),
                                    2_000,
                                    CameraAnimationCallback {
                                        Logger.debug("MapExt", "SimpleMapFinishCallback end")
                                        next.invoke()
                                    })
                            }
                        )

                    }
                }
            )
        }
    } ?: kotlin.run {
        // next is never invoked on this path, so a caller waiting on it does not continue.
        val error = "Skipped approach animation, country: $country"
        Logger.error("MapExt", error, RuntimeException(error))
    }
}
