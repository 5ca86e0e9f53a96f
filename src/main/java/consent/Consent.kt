/*
 * Tracks an outstanding consent prompt. Resolving clears the volatile flag before posting on
 * consentReadyBus, so subscribers woken by the event already see it resolved.
 */
package consent

import rxutil.RxBus

/** A consent the user owes before ads are fetched: pending until [onConsentResolved]. */
open class ConsentState {
    @Volatile
    private var pending = false
    val consentReadyBus = RxBus<Unit>()

    fun isConsentPending() = pending

    /** The consent question is out to the user; ads wait. */
    fun requestConsent() {
        pending = true
    }

    fun onConsentResolved() {
        pending = false
        consentReadyBus.post(Unit)
    }
}

/** California (CCPA) consent. */
object CcpaManager : ConsentState()
