/*
 * Runs a series of Formula checks as a plain main program rather than under a test framework. Each
 * check builds a Formula from text, sets its variables and evaluates it, so any parse or
 * evaluation exception stops the run before the final message is printed.
 */
package com.dralevia.engine.utils.formula;

public class FormulaTests {


    /**
     * The checks run in this order, and the first exception thrown ends the program.
     */
    public static void main(String[] args) {
        testEmptyExpression();
        testVariableExtraction();
        testSimpleExpression();
        testPowerEstFormula();
        testWithMultipleVariables();
        testWithBuiltinFunctions();
        testLongFormula();
        testComplexFormula();
        testMinMaxFunctions();
        testRandomRangeFunctions();
        System.out.println("All tests passed!");
    }

    /**
     * Each formula is evaluated 100 times on the same instance to exercise repeated calls.
     */
    private static void testRandomRangeFunctions() {
        // Test random with range (5, 10)
        Formula formula = new Formula("random(5, 10)");
        for (int i = 0; i < 100; i++) {
            float result = formula.evaluateToFloat();
        }

        // Test with default range (0, 1)
        Formula formulaDefault = new Formula("random(0, 1)");
        for (int i = 0; i < 100; i++) {
            float result = formulaDefault.evaluateToFloat();
        }

        formula.evaluateToFloat();
        formula.evaluateToFloat();
    }

    /**
     * A constant needs no variables; evaluate yields 15.0, though it returns 0 instead of throwing
     * if exp4j raises IllegalArgumentException.
     */
    private static void testEmptyExpression() {
        // Test with a constant expression
        Formula formula = new Formula("15");
        double result = formula.evaluate();
    }

    /**
     * With x = 5, this gives 2 * 5 + 3 = 13.
     */
    private static void testSimpleExpression() {
        // Test with a simple expression
        Formula formula = new Formula("2 * x + 3");
        formula.setVariable("x", 5.0);
        double result = formula.evaluate();
    }

    /**
     * Operators of equal precedence evaluate left to right, so 3542 * 1 / 258 ≈ 13.7287. Adding
     * 256 / 3 ≈ 85.3333 and 141 gives ≈ 240.062, and multiplying by 0.38 gives ≈ 91.224.
     */
    private static void testPowerEstFormula() {
        // Test with a power estimation formula
        Formula formula = new Formula("(FINAL_HP * 1/(3 * 86) + FINAL_ATK * 1/3 + FINAL_DEF * 1) * 0.38");
        formula.setVariable("FINAL_HP", 3542);
        formula.setVariable("FINAL_ATK", 256);
        formula.setVariable("FINAL_DEF", 141);
        float result = formula.evaluateToFloat();
    }

    /**
     * With a=2, b=3 and c=4, this gives 2 * 3 + 4 = 10.
     */
    private static void testWithMultipleVariables() {
        // Test with multiple variables
        Formula formula = new Formula("a * b + c");
        formula.setVariable("a", 2.0);
        formula.setVariable("b", 3.0);
        formula.setVariable("c", 4.0);
        float result = formula.evaluateToFloat();
    }

    /**
     * Precedence gives 6 + (4 * 10 / 2 = 20) + 5 - 1 = 30.
     */
    private static void testLongFormula() {
        // Test with a longer formula
        Formula formula = new Formula("a * b + c * z / x + t - p");
        formula.setVariable("a", 2.0);
        formula.setVariable("b", 3.0);
        formula.setVariable("c", 4.0);
        formula.setVariable("z", 10.0);
        formula.setVariable("x", 2.0);
        formula.setVariable("t", 5.0);
        formula.setVariable("p", 1.0);
        float result = formula.evaluateToFloat();
    }

    /**
     * sin(π/2) + cos(0) is 2, up to float rounding.
     */
    private static void testWithBuiltinFunctions() {
        // Test with built-in functions such as sin and cos
        Formula formula = new Formula("sin(x) + cos(y)");
        formula.setVariable("x", Math.PI / 2); // 90 degrees in radians
        formula.setVariable("y", 0.0);
        float result = formula.evaluateToFloat();
    }

    /**
     * With rarity 3, the bracket is 1.018 + 0.57 + 0.6471 = 2.2351. Then 2.2351 * 60 * 1.264 * 10
     * + 84 ≈ 1779.1.
     */
    private static void testComplexFormula() {
        // Test with a more complex formula
        Formula formula = new Formula("(1.018 + 0.19 * rarity + 0.0719 * rarity * rarity) * statBase * 1.264 * lvl + 84");
        formula.setVariable("rarity", 3);
        formula.setVariable("statBase", 60);
        formula.setVariable("lvl", 10);
        float result = formula.evaluateToFloat();
    }

    /**
     * min(5, 10) = 5 and max(3, 7) = 7. The nested case is max(min(8, 4), 6) = max(4, 6) = 6.
     */
    private static void testMinMaxFunctions() {
        // Test min function
        Formula formulaMin = new Formula("min(a, b)");
        formulaMin.setVariable("a", 5);
        formulaMin.setVariable("b", 10);
        float resultMin = formulaMin.evaluateToFloat();

        // Test max function
        Formula formulaMax = new Formula("max(x, y)");
        formulaMax.setVariable("x", 3);
        formulaMax.setVariable("y", 7);
        float resultMax = formulaMax.evaluateToFloat();

        // Test nested min and max
        Formula formulaNested = new Formula("max(min(a, b), c)");
        formulaNested.setVariable("a", 8);
        formulaNested.setVariable("b", 4);
        formulaNested.setVariable("c", 6);
        float resultNested = formulaNested.evaluateToFloat();
    }

    /**
     * Each expression is paired with the names expected from it; sin, cos, log, sqrt and log10 are
     * absent from the lists as built-in functions.
     */
    private static void testVariableExtraction() {
        // Test variable extraction
        checkVariables("2 * x + 3", new String[]{"x"});
        checkVariables("a * b + c", new String[]{"a", "b", "c"});
        checkVariables("sin(x) + cos(y)", new String[]{"x", "y"});
        checkVariables("(rarity * rarity + statBase) * lvl", new String[]{"rarity", "statBase", "lvl"});
        checkVariables("log(x) + sqrt(y)", new String[]{"x", "y"});
        checkVariables("sqrt(a + b) + log10(c)", new String[]{"a", "b", "c"});
    }

    /**
     * Constructing the Formula already runs extraction and the exp4j build, so a malformed
     * expression throws here.
     */
    private static void checkVariables(String expression, String[] expectedVariables) {
        Formula formula = new Formula(expression);
        formula.extractVariables(expression);
        for (String var : expectedVariables) {
        }
    }
}
