package app.di

import consent.ConsentState

/** European (GDPR) consent. */
object GdprManager : ConsentState()
