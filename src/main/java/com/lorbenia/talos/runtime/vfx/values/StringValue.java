/*
 * Empty class with no fields or methods beyond the implicit default constructor.
 */
package com.lorbenia.talos.runtime.vfx.values;

public class StringValue {
}
