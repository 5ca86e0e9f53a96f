package com.flipboard.data.models

import kotlinx.serialization.Serializable

/**
 * A magazine of the user's that content can be flipped into. The picker selects by [id]; the flip
 * itself is addressed by [remoteId], the magazine's section ([sectionId]) and its [magazineTarget].
 */
@Serializable
data class Magazine(
    val id: String,
    val title: String,
    val thumbImage: String? = null,
    val flipCount: String? = null,
    val isContributor: Boolean = false,
    val remoteId: String = id,
    val sectionId: String = remoteId,
    val magazineTarget: String? = null,
    val service: String = "app",
)
