/*
 * Gson-mapped reply holding a Status and a Boolean test-purchase flag, under the JSON keys status
 * and testPurchase. Both start null, are set through plain setters or through chaining methods
 * that return this, and both take part in equals, hashCode and toString.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class ValidateAndLogResponse {
  @SerializedName("status")
  private Status status = null;

  @SerializedName("testPurchase")
  private Boolean testPurchase = null;

  public ValidateAndLogResponse status(Status status) {
    this.status = status;
    return this;
  }

   /**
   * Get status
   * @return status
  **/
  @Schema(description = "")
  public Status getStatus() {
    return status;
  }

  public void setStatus(Status status) {
    this.status = status;
  }

  /**
   * Returns this so it can be chained after status(...), as in new
   * ValidateAndLogResponse().status(s).testPurchase(true).
   */
  public ValidateAndLogResponse testPurchase(Boolean testPurchase) {
    this.testPurchase = testPurchase;
    return this;
  }

   /**
   * Get testPurchase
   * @return testPurchase
  **/
  @Schema(description = "")
  public Boolean isTestPurchase() {
    // Returns the boxed value, so a reply where testPurchase was never set yields null here, not
    // false; guard before unboxing.
    return testPurchase;
  }

  public void setTestPurchase(Boolean testPurchase) {
    this.testPurchase = testPurchase;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Exact class match: a subclass instance is never equal to this one, even with the same field
    // values.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ValidateAndLogResponse validateAndLogResponse = (ValidateAndLogResponse) o;
    return Objects.equals(this.status, validateAndLogResponse.status) &&
        Objects.equals(this.testPurchase, validateAndLogResponse.testPurchase);
  }

  @Override
  public int hashCode() {
    return Objects.hash(status, testPurchase);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class ValidateAndLogResponse {\n");
    
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    testPurchase: ").append(toIndentedString(testPurchase)).append("\n");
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
