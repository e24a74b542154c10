/*
 * Evaluates a math formula string with exp4j, binding its variable names to values taken from a
 * libGDX ObjectMap. construct copies the parameters into one static map shared by all calls,
 * declares those names to the builder, builds the expression and sets the values; evaluate runs
 * construct and computes the result.
 */
package com.dralevia.engine;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Formula {

    private static final Logger log = LoggerFactory.getLogger(Formula.class);

    private static final Map<String, Double> TMP = new HashMap<>();

    private Formula() {
    }

    public static double evaluate(String formula, ObjectMap<String, Double> params) {
        return construct(formula, params).evaluate();
    }

    public static Expression construct(String formula, ObjectMap<String, Double> params) {
        // Cleared first so names left from an earlier call are not declared or bound again.
        TMP.clear();
        Iterator<ObjectMap.Entry<String, Double>> iterator = params.iterator();
        while (iterator.hasNext()) {
            ObjectMap.Entry<String, Double> entry = iterator.next();
            TMP.put(entry.key, entry.value);
        }
        ExpressionBuilder builder = new ExpressionBuilder(formula);
        Map<String, Double> paramset = TMP;
        // Declaring every parameter key lets the builder accept those names in the formula.
        Expression expression = builder.variables(paramset.keySet()).build();

        return expression.setVariables(paramset);
    }
}
