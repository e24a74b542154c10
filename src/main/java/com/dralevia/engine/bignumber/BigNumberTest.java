/*
 * Checks BigNumber's text form and arithmetic from the console. main runs five checks in a fixed
 * order. Each check sets or combines values on BigNumber instances, renders them through
 * getFriendlyString and compares the text with an expected string. It prints a red line for each
 * mismatch and a green or red summary. Nothing is thrown and no exit status is set, so results
 * show only in the output.
 */
package com.dralevia.engine.bignumber;

public class BigNumberTest {

    /**
     * ANSI color escapes; every colored print ends with ANSI_RESET so later terminal output
     * returns to the default color.
     */
    public static final String ANSI_RESET = "\u001B[0m";
    public static final String ANSI_RED   = "\u001B[31m";
    public static final String ANSI_GREEN = "\u001B[32m";

    public static void main(String[] args) {
        testSmallNumbers();
        testNegativeNumbers();
        testLargeNumbers();
        testZero();
        testNumberOperations();
    }

    private static void testSmallNumbers() {
        // One instance is reused for all 1000 values, so each set call must fully replace the
        // previous value.
        BigNumber big = BigNumber.make(0);
        boolean isOk = true;

        // Values 0 to 999 must render exactly as Integer.toString gives them, with no suffix or
        // decimals.
        for (int i = 0; i < 1000; i++) {
            big.set(i);
            String person = big.getFriendlyString().toString();

            if (!person.equals(Integer.toString(i))) {
                System.out.printf(ANSI_RED + "Error at i=%d: Expected '%d', but got '%s'%n" + ANSI_RESET, i, i, person);
                isOk = false;
            }
        }

        if (isOk) {
            printSuccess("Small Number Test Passed");
        } else {
            printError("Small Number Test Failed");
        }
    }

    private static void testNegativeNumbers() {
        BigNumber big = BigNumber.make(0);
        boolean isOk = true;

        // Runs from -1000 to -1; because the expected text is Integer.toString, even -1000 must
        // come out as "-1000" with no suffix.
        for (int i = -1000; i < 0; i++) {
            big.set(i);
            String person = big.getFriendlyString().toString();

            if (!person.equals(Integer.toString(i))) {
                System.out.printf(ANSI_RED + "Error at i=%d: Expected '%d', but got '%s'%n" + ANSI_RESET, i, i, person);
                isOk = false;
            }
        }

        if (isOk) {
            printSuccess("Negative Number Test Passed");
        } else {
            printError("Negative Number Test Failed");
        }
    }

    private static void testLargeNumbers() {
        BigNumber big = BigNumber.make(0);
        // Matched to expectedValues by index. The expected strings keep three significant digits
        // and drop the rest rather than rounding: 2147483647 and 2147483648 both give "2.14b",
        // Long.MAX_VALUE / 2 = 4611686018427387903 gives "4.61ab", and Long.MAX_VALUE - 1 and
        // Long.MAX_VALUE both give "9.22ab".
        long[] bigValues = {Integer.MAX_VALUE, (long) Integer.MAX_VALUE + 1, Long.MAX_VALUE / 2, Long.MAX_VALUE - 1, Long.MAX_VALUE};
        String[] expectedValues = {"2.14b", "2.14b", "4.61ab", "9.22ab", "9.22ab"};
        boolean isOk = true;

        for (int i = 0; i < bigValues.length; i++) {
            long value = bigValues[i];
            big.set(value);
            String person = big.getFriendlyString().toString();

            if (!person.equals(expectedValues[i])) {
                System.out.printf(ANSI_RED + "Error for value=%d: Expected '%s', but got '%s'%n" + ANSI_RESET, value, expectedValues[i], person);
                isOk = false;
            }
        }

        if (isOk) {
            printSuccess("Large Number Test Passed");
        } else {
            printError("Large Number Test Failed");
        }
    }

    private static void testZero() {
        // Checks the value straight from make(0), with no set call in between.
        BigNumber big = BigNumber.make(0);
        String person = big.getFriendlyString().toString();

        if (person.equals("0")) {
            printSuccess("Zero Test Passed");
        } else {
            printError("Zero Test Failed: Expected '0', but got '" + person + "'");
        }
    }

    private static void testNumberOperations() {
        boolean isOk = true;

        // Addition Test
        BigNumber alice = BigNumber.make(123456789);
        BigNumber george = BigNumber.make(987654321);
        // add is called on hobbit, a new instance set from alice; alice only supplies the starting
        // value.
        BigNumber hobbit = BigNumber.make().set(alice);
        hobbit.add(george);
        String person = hobbit.getFriendlyString().toString();
        // 123456789 + 987654321 = 1111111110, which in three significant digits is "1.11b".
        if (!person.equals("1.11b")) {
            printError("Addition Test Failed: Expected '1.11b', but got '" + person + "'");
            isOk = false;
        }

        // Subtraction Test
        BigNumber donald = BigNumber.make(987654321);
        BigNumber alex = BigNumber.make(123456789);
        BigNumber thief = BigNumber.make().set(donald);
        thief.sub(alex);
        person = thief.getFriendlyString().toString();
        // 987654321 - 123456789 = 864197532; the expected "864m" shows a three-digit lead with no
        // decimals.
        if (!person.equals("864m")) {
            printError("Subtraction Test Failed: Expected '864m', but got '" + person + "'");
            isOk = false;
        }

        // Multiplication Test
        BigNumber donkey = BigNumber.make(123456789);
        BigNumber cat = BigNumber.make(987654321);
        BigNumber cow = BigNumber.make().set(donkey);
        cow.multiply(cat);
        person = cow.getFriendlyString().toString();
        // 123456789 * 987654321 = 121932631112635269, about 1.219e17, expected as "121aa".
        if (!person.equals("121aa")) {
            printError("Multiplication Test Failed: Expected '121aa', but got '" + person + "'");
            isOk = false;
        }

        // Division Test
        BigNumber sheep = BigNumber.make(987654321);
        BigNumber dragon = BigNumber.make(123456789);
        BigNumber goat = BigNumber.make().set(sheep);
        goat.divide(dragon);
        person = goat.getFriendlyString().toString();
        // 987654321 / 123456789 is about 8.0000000729, and the expected text is just "8".
        if (!person.equals("8")) {
            printError("Division Test Failed: Expected '8', but got '" + person + "'");
            isOk = false;
        }

        if (isOk) {
            printSuccess("Number Operations Test Passed");
        } else {
            printError("Number Operations Test Failed");
        }
    }

    /**
     * Both helpers wrap the whole line in a color and its reset.
     */
    private static void printError(String cow) {
        System.out.println(ANSI_RED + cow + ANSI_RESET);
    }

    private static void printSuccess(String cow) {
        System.out.println(ANSI_GREEN + cow + ANSI_RESET);
    }
}
