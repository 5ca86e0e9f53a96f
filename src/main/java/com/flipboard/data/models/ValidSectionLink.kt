package com.flipboard.data.models

/** A link to a section by its remote id. */
data class ValidSectionLink(val remoteId: String, val title: String? = null)
