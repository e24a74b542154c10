package com.dralevia.engine.utils.formula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Set;

import org.junit.Test;

public class FormulaTest {

    @Test
    public void evaluatesWithVariablesAndSkipsBuiltinFunctions() {
        Formula formula = new Formula("base * pow(1.5, level) + sqrt(bonus)");
        assertEquals(Set.of("base", "level", "bonus"), formula.getVariableNames());

        formula.setVariable("base", 10).setVariable("level", 2).setVariable("bonus", 16);
        assertEquals(26.5, formula.evaluate(), 1e-9);
        assertEquals(26, formula.evaluateToInt());
        assertEquals(26L, formula.evaluateToLong());
    }

    @Test
    public void onlyEvaluateSwallowsAnUnsetVariable() {
        Formula formula = new Formula("a + b");
        formula.setVariable("a", 1);
        assertEquals(0, formula.evaluate(), 0);
        assertThrows(IllegalArgumentException.class, formula::evaluateToInt);
    }
}
