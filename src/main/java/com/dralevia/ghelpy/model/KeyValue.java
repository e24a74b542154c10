/*
 * Holds one key with a value of any JSON shape. Because value is typed Object, its Java type
 * depends on what the JSON held; for example, a JSON number reads as a Double.
 */
package com.dralevia.ghelpy.model;

import com.google.gson.annotations.SerializedName;

/**
 * One remote config entry.
 */
public class KeyValue {
  @SerializedName("key")
  private String key = null;

  @SerializedName("value")
  private Object value = null;

  public String getKey() {
    return key;
  }

  public Object getValue() {
    return value;
  }
}
