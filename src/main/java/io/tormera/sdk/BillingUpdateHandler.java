/*
 * Declares a suspend-style handler for billing purchase updates; the continuation receives Unit
 * when handling ends, following Kotlin's coroutine calling convention.
 */
package io.tormera.sdk;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface BillingUpdateHandler {
    Object onPurchasesUpdated(BillingResult billingResult, List<? extends Purchase> list, Continuation<? super Unit> continuation);
}
