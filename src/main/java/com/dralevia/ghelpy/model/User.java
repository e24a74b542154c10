/*
 * Models a stored user record for Gson: a Long lastUpdate, a String user id, a Boolean corrupted
 * flag and an untyped data payload, each mapped to the JSON key of the same name. Fields start
 * null and are filled by setters, by the chaining methods that return this, or by Gson. equals,
 * hashCode and toString cover all four fields, so two records count as the same only when every
 * field, payload included, is equal.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class User {
  @SerializedName("lastUpdate")
  private Long lastUpdate = null;

  @SerializedName("userId")
  private String userId = null;

  @SerializedName("corrupted")
  private Boolean corrupted = null;

  /**
   * Typed as Object, so when Gson reads JSON into it the runtime type is chosen by Gson, and
   * equality of two users then depends on that object's own equals.
   */
  @SerializedName("data")
  private Object data = null;

  public User lastUpdate(Long lastUpdate) {
    this.lastUpdate = lastUpdate;
    return this;
  }

   /**
   * Get lastUpdate
   * @return lastUpdate
  **/
  @Schema(description = "")
  public Long getLastUpdate() {
    return lastUpdate;
  }

  public void setLastUpdate(Long lastUpdate) {
    this.lastUpdate = lastUpdate;
  }

  public User userId(String userId) {
    this.userId = userId;
    return this;
  }

   /**
   * Get userId
   * @return userId
  **/
  @Schema(description = "")
  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public User corrupted(Boolean corrupted) {
    this.corrupted = corrupted;
    return this;
  }

   /**
   * Get corrupted
   * @return corrupted
  **/
  @Schema(description = "")
  public Boolean isCorrupted() {
    // Boxed Boolean: null here means the flag was never set, which differs from false and throws
    // if unboxed.
    return corrupted;
  }

  public void setCorrupted(Boolean corrupted) {
    this.corrupted = corrupted;
  }

  public User data(Object data) {
    this.data = data;
    return this;
  }

   /**
   * Get data
   * @return data
  **/
  @Schema(description = "")
  public Object getData() {
    return data;
  }

  public void setData(Object data) {
    this.data = data;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    User user = (User) o;
    return Objects.equals(this.lastUpdate, user.lastUpdate) &&
        Objects.equals(this.userId, user.userId) &&
        Objects.equals(this.corrupted, user.corrupted) &&
        Objects.equals(this.data, user.data);
  }

  @Override
  public int hashCode() {
    // Hashes the same four fields that equals compares, so equal users always produce equal hash
    // codes.
    return Objects.hash(lastUpdate, userId, corrupted, data);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class User {\n");
    
    sb.append("    lastUpdate: ").append(toIndentedString(lastUpdate)).append("\n");
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    corrupted: ").append(toIndentedString(corrupted)).append("\n");
    // The payload is printed through its own toString, with any line breaks indented by
    // toIndentedString.
    sb.append("    data: ").append(toIndentedString(data)).append("\n");
    sb.append("}");
    return sb.toString();
  }

  /**
   * Convert the given object to string with each line indented by 4 spaces
   * (except the first line).
   */
  private String toIndentedString(Object o) {
    if (o == null) {
      return "null";
    }
    return o.toString().replace("\n", "\n    ");
  }

}
