package com.dralevia.engine.utils.formula;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;
import net.objecthunter.exp4j.function.Functions;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Double-precision formula backed by exp4j. Parsing happens once in the constructor, and values
 * can be set again between evaluations.
 */
public final class Formula {

    private static final Logger log = LoggerFactory.getLogger(Formula.class);

    // Regular expression to extract variables from the formula
    private static final Pattern VARIABLE_EXTRACT_REGEX = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

    private final String expressionString;
    private final Expression expression;

    public Formula(String expressionString) {
        this.expressionString = expressionString;

        // Use exp4j's Expression class
        Set<String> variableNames = extractVariables(expressionString);
        // Every identifier that is not a built-in function name is declared as a variable, and
        // exp4j refuses to evaluate while any of them is unset.
        this.expression = new ExpressionBuilder(expressionString)
                .variables(variableNames) // Pass the extracted variable names
                .build();
    }

    /**
     * Set the value of a variable in the formula
     * @param name Variable name
     * @param value Value to assign
     */
    public Formula setVariable(String name, double value) {
        expression.setVariable(name, value);
        return this;
    }

    /**
     * Get all variable names in the expression
     * @return Set of variable names
     */
    public Set<String> getVariableNames() {
        return expression.getVariableNames();
    }

    /**
     * Evaluate the formula with the current variable values
     * @return Result of the evaluation as a float
     */
    public float evaluateToFloat() {
        return (float) expression.evaluate();
    }

    /**
     * Only this variant catches IllegalArgumentException, logs it and returns 0. The evaluateTo*
     * variants let it propagate.
     */
    public double evaluate() {
        try {
            return expression.evaluate();
        } catch (IllegalArgumentException ex) {
            log.error("Failed to evaluate formula");
            return 0;
        }
    }

    /**
     * Evaluate the formula with the current variable values
     * @return Result of the evaluation as an integer
     */
    public int evaluateToInt() {
        // The cast truncates toward zero, so 2.9 gives 2 and -2.9 gives -2. NaN becomes 0.
        return (int) expression.evaluate();
    }

    /**
     * Evaluate the formula with the current variable values
     * @return Result of the evaluation as a long
     */
    public long evaluateToLong() {
        return (long) expression.evaluate();
    }

    /**
     * Uses the same identifier rule as the constructor, so its result matches the declared
     * variable set.
     */
    public Set<String> extractVariables(String expression) {
        Matcher matcher = VARIABLE_EXTRACT_REGEX.matcher(expression);
        Set<String> variables = new HashSet<>();
        while (matcher.find()) {
            String match = matcher.group();
            // Skip names of built-in functions
            if (Functions.getBuiltinFunction(match) != null) {
                continue;
            }
            variables.add(match);
        }
        return variables;
    }

    @Override
    public String toString() {
        return expressionString;
    }
}
