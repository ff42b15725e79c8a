package io.tormera.sdk

/** Selects the identifier of a wrapper's underlying ad. */
internal val OpportunityIdSelector: (AdWrapper) -> Any? = { it.ad.id }
