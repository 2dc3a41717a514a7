/*
 * Keeps placements in a shared in-memory set, decodes them from JSON and finds them by tag, giving
 * an error placement with code 2000 for unknown tags.
 */
package com.minolin.tapsdk.storage

import com.minolin.tapsdk.models.TRError
import com.minolin.tapsdk.models.TRPlacement
import kotlinx.serialization.json.Json

internal object PlacementStorage {
    private val placements = mutableSetOf<TRPlacement>()

    /**
     * Unknown JSON keys are skipped rather than failing the decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    // Stand-in placement returned when no stored placement matches the tag
    private fun errorPlacement(tag: String) =
        TRPlacement(
            "error-placement",
            TRError(2000, "Invalid placement tag: $tag")
        )


    fun add(placement: TRPlacement) {
        placements += placement
    }

    fun remove(placement: TRPlacement) {
        placements.remove(placement)
    }

    fun decode(placementJson: String): TRPlacement {
        return json.decodeFromString<TRPlacement>(placementJson)
    }

    /**
     * With several matches, the earliest added wins, as mutableSetOf keeps insertion order.
     */
    fun getPlacementByTag(tag: String): TRPlacement {
        return if (placements.any { it.tag == tag }) {
            placements.first { it.tag == tag }
        } else {
            errorPlacement(tag)
        }
    }
}
