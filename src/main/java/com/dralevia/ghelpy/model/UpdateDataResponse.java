/*
 * Holds the reply to a data update as a Gson-mapped object: a Boolean telling whether data was
 * updated, a Status and a DataChanges, each under the JSON key of its field name. Every field
 * starts null and stays so until a setter, a chaining method or Gson fills it, so callers must
 * expect null from each getter. equals and hashCode compare all three fields through
 * Objects.equals, so the nested Status and DataChanges count as equal only as their own equals
 * methods decide.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

public class UpdateDataResponse {
  @SerializedName("dataUpdated")
  private Boolean dataUpdated = null;

  @SerializedName("status")
  private Status status = null;

  @SerializedName("dataChanges")
  private DataChanges dataChanges = null;

  public UpdateDataResponse dataUpdated(Boolean dataUpdated) {
    this.dataUpdated = dataUpdated;
    return this;
  }

   /**
   * Get dataUpdated
   * @return dataUpdated
  **/
  @Schema(description = "")
  public Boolean isDataUpdated() {
    // Returns the boxed value, so unboxing it into a boolean throws NullPointerException when the
    // field was never set.
    return dataUpdated;
  }

  public void setDataUpdated(Boolean dataUpdated) {
    this.dataUpdated = dataUpdated;
  }

  public UpdateDataResponse status(Status status) {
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

  public UpdateDataResponse dataChanges(DataChanges dataChanges) {
    this.dataChanges = dataChanges;
    return this;
  }

   /**
   * Get dataChanges
   * @return dataChanges
  **/
  @Schema(description = "")
  public DataChanges getDataChanges() {
    return dataChanges;
  }

  public void setDataChanges(DataChanges dataChanges) {
    this.dataChanges = dataChanges;
  }


  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    UpdateDataResponse updateDataResponse = (UpdateDataResponse) o;
    return Objects.equals(this.dataUpdated, updateDataResponse.dataUpdated) &&
        Objects.equals(this.status, updateDataResponse.status) &&
        Objects.equals(this.dataChanges, updateDataResponse.dataChanges);
  }

  @Override
  public int hashCode() {
    return Objects.hash(dataUpdated, status, dataChanges);
  }


  @Override
  public String toString()  {
    StringBuilder sb = new StringBuilder();
    sb.append("class UpdateDataResponse {\n");
    
    sb.append("    dataUpdated: ").append(toIndentedString(dataUpdated)).append("\n");
    // A nested object's multi-line toString is passed through toIndentedString, so its inner lines
    // get four extra spaces and stay visually inside this block.
    sb.append("    status: ").append(toIndentedString(status)).append("\n");
    sb.append("    dataChanges: ").append(toIndentedString(dataChanges)).append("\n");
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
