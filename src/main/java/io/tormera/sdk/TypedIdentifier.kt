/*
 * Pairs an id with an AssetType, serialized by Gson under the keys id and type.
 */
package io.tormera.sdk

import com.google.gson.annotations.SerializedName

open class TypedIdentifier constructor(
  @SerializedName("id")
  val id: String,
  @SerializedName("type")
  val type: AssetType
) {
  override fun toString(): String {
    return "{\"id\":\"$id\",\"type\":\"$type\"}"
  }
}
