/*
 * Static parsers that split delimited text into BigNumber, float, int or string collections,
 * trimming every entry. Bad numeric entries are not skipped or defaulted; Float.parseFloat and
 * Integer.parseInt throw NumberFormatException.
 */
package com.dralevia.zombieoutpost.logic.lte.awesome;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntArray;
import com.dralevia.engine.bignumber.BigNumber;

public class ASMUtils {
    /**
     * String.split drops trailing empty entries, so "1,2," yields two numbers, but an empty string
     * yields one empty entry that still goes to the BigNumber constructor.
     */
    public static Array<BigNumber> stringToBN(String str) {
         /*
            Coverts a string in the format {e.g. 1,2,3,4}
            into a collection of BigNumbers
         */
        String[] strArr = str.split(",");
        Array<BigNumber> list = new Array<>();
        for (String s : strArr) {
            s = s.trim();
            list.add(new BigNumber(s));
        }

        return list;
    }

    public static Array<Float> stringToFloat(String str) {
         /*
            Coverts a string in the format {e.g. 1,2,3,4}
            into a collection of floats
         */
        String[] strArr = str.split(",");
        Array<Float> list = new Array<>();
        for (String s : strArr) {
            s = s.trim();
            list.add(Float.parseFloat(s));
        }

        return list;
    }

    public static IntArray toIntArray(String integers) {
        return toIntArray(integers, ",");
    }
    /**
     * The delimiter is a regular expression for String.split, so characters such as "|" or "."
     * need escaping. The whole string is trimmed first; example: " 1; 2 " with ";" gives 1 and 2.
     */
    public static IntArray toIntArray(String integers, String delimeter) {
        IntArray intArray = new IntArray();
        final String[] split = integers.trim().split(delimeter);
        for (String s : split) {
            final int dataValue = Integer.parseInt(s.trim());
            intArray.add(dataValue);
        }

        return intArray;
    }

    public static Array<Integer> toIntegerArray(String integers) {
        return toIntegerArray(integers, ",");
    }

    public static Array<Integer> toIntegerArray(String integers, String delimeter) {
        Array<Integer> intArray = new Array<>();
        final String[] split = integers.trim().split(delimeter);
        for (String s : split) {
            final int dataValue = Integer.parseInt(s.trim());
            intArray.add(dataValue);
        }

        return intArray;
    }

    /**
     * The array length is the split count, so "" throws on its single empty entry and "1,,2" fails
     * on the empty middle one.
     */
    public static int[] stringToInt(String str) {
         /*
            Coverts a string in the format {e.g. 1,2,3,4}
            into a collection of int
         */
        String[] strArr = str.split(",");
        int[] rtn = new int[strArr.length];
        int i = 0;
        for (String s : strArr) {
            rtn[i++] = Integer.parseInt(s.trim());
        }

        return rtn;
    }

    /**
     * Nothing is parsed, so no entry can throw: "" gives one empty string and " a , b" gives "a"
     * and "b".
     */
    public static Array<String> stringToArray(String str) {
         /*
            Coverts a string in the format {e.g. 1,2,3,4}
            into a collection of string
         */
        Array<String> rtn = new Array<>();
        String[] arr = str.split(",");
        for (String s : arr) {
            rtn.add(s.trim());
        }

        return rtn;
    }

    /**
     * Gives the same result as toIntArray(integers), since each entry is trimmed anyway.
     */
    public static IntArray stringToIntArray(String integers) {
        String arr[] = integers.split(",");
        IntArray intArray = new IntArray();
        for(String entry: arr) {
            intArray.add(Integer.parseInt(entry.trim()));
        }

        return intArray;
    }
}
