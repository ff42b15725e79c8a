/*
 * Holds a purchase's product, type and token with its acknowledgement state, which can be changed.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

data class ConfirmPurchase(
  @SerializedName("productId")
  val productId: String,
  @SerializedName("type")
  val type: ProductType,
  @SerializedName("purchaseToken")
  val purchaseToken: String,
  @SerializedName("state")
  var state: AcknowledgementState
)
