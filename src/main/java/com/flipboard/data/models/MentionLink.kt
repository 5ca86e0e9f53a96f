package com.flipboard.data.models

import kotlinx.serialization.Serializable

/**
 * A user mentioned in a flip's text, sent along with the flip.
 */
@Serializable
data class MentionLink(
    val userId: String,
    val displayName: String,
)
