package io.tormera.sdk

typealias TormeraBillingManager = InAppPurchaseManager
