/*
 * Outcome model read from JSON: @SerializedName maps the strings OK and NOK to ValueEnum, and
 * message is plain text.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * Outcome that every reply carries: OK, or NOK with a message.
 */
public class Status {

  public enum ValueEnum {
    @SerializedName("OK")
    OK,
    @SerializedName("NOK")
    NOK
  }

  /**
   * setValue is the only setter in this class; message can come only from the JSON.
   */
  @SerializedName("value")
  private ValueEnum value = null;

  @SerializedName("message")
  private String message = null;

  public ValueEnum getValue() {
    return value;
  }

  public void setValue(ValueEnum value) {
    this.value = value;
  }

  public String getMessage() {
    return message;
  }
}
