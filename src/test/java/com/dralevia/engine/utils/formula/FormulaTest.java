/*
 * Builds Formula and BigNumberFormula expressions, checks which names count as variables, sets
 * variables and compares evaluated results. Function names such as pow, sqrt, min, max and random
 * are never variables. evaluate returns 0 when a variable is unset, while evaluateToInt throws.
 */
package com.dralevia.engine.utils.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dralevia.engine.bignumber.BigNumber;

import java.util.Set;

import org.junit.Test;

public class FormulaTest {

    @Test
    public void evaluatesWithVariablesAndSkipsBuiltinFunctions() {
        Formula formula = new Formula("base * pow(1.5, level) + sqrt(bonus)");
        assertEquals(Set.of("base", "level", "bonus"), formula.getVariableNames());

        formula.setVariable("base", 10).setVariable("level", 2).setVariable("bonus", 16);
        // 10 × 1.5² + √16 = 10 × 2.25 + 4 = 26.5.
        assertEquals(26.5, formula.evaluate(), 1e-9);
        // The fraction is dropped: 26.5 becomes 26, not 27.
        assertEquals(26, formula.evaluateToInt());
        assertEquals(26L, formula.evaluateToLong());
    }

    @Test
    public void onlyEvaluateSwallowsAnUnsetVariable() {
        Formula formula = new Formula("a + b");
        formula.setVariable("a", 1);
        // With b unset, evaluate gives 0 instead of throwing, while evaluateToInt throws
        // IllegalArgumentException.
        assertEquals(0, formula.evaluate(), 0);
        assertThrows(IllegalArgumentException.class, formula::evaluateToInt);
    }

    @Test
    public void minMaxAndRandomAreBuiltinFunctions() {
        Formula nested = new Formula("max(min(a, b), c) + min(2, 3)");
        assertEquals(Set.of("a", "b", "c"), nested.getVariableNames());
        nested.setVariable("a", 8).setVariable("b", 4).setVariable("c", 6);
        // min(8, 4) = 4, max(4, 6) = 6, plus min(2, 3) = 2, gives 8.
        assertEquals(8, nested.evaluateToInt());
        nested.setVariable("c", 3);
        // With c = 3, max(4, 3) = 4, plus 2, gives 6.
        assertEquals(6, nested.evaluateToInt());

        Formula random = new Formula("random(5, 10)");
        assertEquals(Set.of(), random.getVariableNames());
        // Over 200 draws each value stays at least 5 and below 10.
        for (int i = 0; i < 200; i++) {
            double value = random.evaluate();
            assertTrue(value >= 5 && value < 10);
        }
    }

    @Test
    public void bigNumberFormulaAppliesMinAndMax() {
        BigNumberFormula formula = new BigNumberFormula("max(min(a, b), c) * 2");
        assertEquals(Set.of("a", "b", "c"), formula.getVariableNames());
        formula.setVariable("a", 8).setVariable("b", 4).setVariable("c", 6);
        // max(min(8, 4), 6) × 2 = 12; with c = 3 it becomes max(4, 3) × 2 = 8.
        assertEquals(12, formula.evaluate(BigNumber.make(0)).toNativeDouble(), 1e-9);
        formula.setVariable("c", 3);
        assertEquals(8, formula.evaluate(BigNumber.make(0)).toNativeDouble(), 1e-9);
    }
}
