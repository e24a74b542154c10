/*
 * Carries three optional strings, a user id, an application token and a root token, as a
 * Gson-mapped request body whose JSON keys match the field names. Values can be set through the
 * chaining methods, which return this so calls can be strung together, or through plain setters.
 * The getters and Schema annotations expose the same fields to bean tools and the API description.
 * Two instances are equal, and hash alike, when all three fields match, nulls included.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class TokenRequest {
  @SerializedName("userId")
  private String userId = null;

  @SerializedName("applicationToken")
  private String applicationToken = null;

  @SerializedName("rootToken")
  private String rootToken = null;

  /**
   * Fluent form of setUserId: it stores the value and returns the same instance. For example, new
   * TokenRequest().userId("u").rootToken("r") fills two fields and leaves applicationToken null.
   */
  public TokenRequest userId(String userId) {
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

  public TokenRequest applicationToken(String applicationToken) {
    this.applicationToken = applicationToken;
    return this;
  }

   /**
   * Get applicationToken
   * @return applicationToken
  **/
  @Schema(description = "")
  public String getApplicationToken() {
    return applicationToken;
  }

  public void setApplicationToken(String applicationToken) {
    this.applicationToken = applicationToken;
  }

  public TokenRequest rootToken(String rootToken) {
    this.rootToken = rootToken;
    return this;
  }

   /**
   * Get rootToken
   * @return rootToken
  **/
  @Schema(description = "")
  public String getRootToken() {
    return rootToken;
  }

  public void setRootToken(String rootToken) {
    this.rootToken = rootToken;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Comparing classes rather than using instanceof means a subclass instance is never equal to a
    // plain TokenRequest.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TokenRequest tokenRequest = (TokenRequest) o;
    return Objects.equals(this.userId, tokenRequest.userId) &&
        Objects.equals(this.applicationToken, tokenRequest.applicationToken) &&
        Objects.equals(this.rootToken, tokenRequest.rootToken);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userId, applicationToken, rootToken);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class TokenRequest {\n");
    
    // Unset fields are printed as the word null by toIndentedString, so the output lists all three
    // keys whether or not they were set.
    sb.append("    userId: ").append(toIndentedString(userId)).append("\n");
    sb.append("    applicationToken: ").append(toIndentedString(applicationToken)).append("\n");
    sb.append("    rootToken: ").append(toIndentedString(rootToken)).append("\n");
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
