/*
 * Evaluates an arithmetic expression whose values are BigNumber instead of double. The constructor
 * scans the text for identifier names and has exp4j's shunting-yard turn it into reverse-Polish
 * tokens. It also works out, once, how deep the evaluation stack can get. setVariable writes
 * values into per-name holders that the formula keeps across calls, and every name found must have
 * a value before evaluate runs. evaluate walks the tokens over an array stack of pooled
 * BigNumbers, applying operators and a small set of functions in place, then copies the single
 * result into the caller's object and frees every pooled value it took.
 */
package com.dralevia.engine.utils.formula;

import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.bignumber.BigNumber;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.objecthunter.exp4j.function.Function;
import net.objecthunter.exp4j.function.Functions;
import net.objecthunter.exp4j.operator.Operator;
import net.objecthunter.exp4j.shuntingyard.ShuntingYard;
import net.objecthunter.exp4j.tokenizer.FunctionToken;
import net.objecthunter.exp4j.tokenizer.NumberToken;
import net.objecthunter.exp4j.tokenizer.OperatorToken;
import net.objecthunter.exp4j.tokenizer.Token;
import net.objecthunter.exp4j.tokenizer.VariableToken;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class BigNumberFormula {

    private static final Logger log = LoggerFactory.getLogger(BigNumberFormula.class);
    /**
     * Matches identifier-shaped runs, which also catches the exponent part of number literals such
     * as the "e5" in "1e5"; extractVariables filters those out.
     */
    private static final Pattern VARIABLE_EXTRACT_REGEX = Pattern.compile("[a-zA-Z_][a-zA-Z0-9_]*");

    /**
     * Holders are created by this class, and setVariable writes into them with set, so the
     * caller's BigNumber object is never stored in the map.
     */
    private final ObjectMap<String, BigNumber> variables = new ObjectMap<>();
    private final String expressionString;
    private final Token[] tokens;
    /**
     * Maximum stack depth found by simulating the token stream, so evaluate can size its array
     * exactly.
     */
    private final int requiredStackSize;
    /**
     * Names from the regex scan minus built-in function names and exponent fragments; evaluate
     * refuses to run until each has a value.
     */
    private final Set<String> variableNames;

    public BigNumberFormula(String expressionString) {
        // Null and whitespace-only text are both rejected before any parsing.
        if (expressionString == null || expressionString.trim().isEmpty()) {
            throw new IllegalArgumentException("Expression can not be empty");
        }

        this.expressionString = expressionString;
        // Names must be known before conversion, because the tokenizer only accepts identifiers it
        // recognises. The empty maps leave only built-in functions and operators, and the final
        // true enables implicit multiplication, so "2x" parses as 2 times x.
        this.variableNames = extractVariables(expressionString);
        this.tokens = ShuntingYard.convertToRPN(expressionString, Collections.<String, Function>emptyMap(), Collections.<String, Operator>emptyMap(), this.variableNames, true);
        this.requiredStackSize = getRequiredStackSize(this.tokens);
    }

    public BigNumberFormula setVariable(String name, BigNumber value) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Variable name is empty");
        }
        if (value == null) {
            throw new IllegalArgumentException("Variable value is null: " + name);
        }
        // The first call for a name creates its holder; later calls reuse it and overwrite the
        // value.
        BigNumber target = variables.get(name);
        if (target == null) {
            target = BigNumber.make(0);
            variables.put(name, target);
        }
        target.set(value);
        return this;
    }

    /**
     * Same as the BigNumber overload; a primitive double cannot be null, so only the name is
     * checked.
     */
    public BigNumberFormula setVariable(String name, double value) {
        if (name == null || name.isEmpty()) {
            throw new IllegalArgumentException("Variable name is empty");
        }
        BigNumber target = variables.get(name);
        if (target == null) {
            target = BigNumber.make(0);
            variables.put(name, target);
        }
        target.set(value);
        return this;
    }

    /**
     * The same set built at construction, which is also what evaluate checks against.
     */
    public Set<String> getVariableNames() {
        return variableNames;
    }

    public BigNumber evaluate(BigNumber out) {
        if (out == null) {
            throw new IllegalArgumentException("Output BigNumber is null");
        }
        // Checking before the loop means a missing variable fails before any pooled value is
        // taken. Map entries for names not in the expression are ignored.
        for (String variableName : variableNames) {
            if (!variables.containsKey(variableName)) {
                throw new IllegalStateException("No value has been set for variable '" + variableName + "'");
            }
        }

        // stackCount is the number of live slots; the finally block frees only slots below it.
        BigNumber[] stack = new BigNumber[requiredStackSize];
        int stackCount = 0;
        try {
            for (Token token : tokens) {
                switch (token.getType()) {
                    case Token.TOKEN_NUMBER: {
                        NumberToken numberToken = (NumberToken) token;
                        // Each literal becomes a fresh pooled BigNumber, so operators may mutate
                        // and free it.
                        stack[stackCount++] = BigNumber.pool(numberToken.getValue());
                        break;
                    }
                    case Token.TOKEN_VARIABLE: {
                        String name = ((VariableToken) token).getName();
                        BigNumber value = variables.get(name);
                        if (value == null) {
                            throw new IllegalStateException("No value has been set for variable '" + name + "'");
                        }
                        // A pooled copy is pushed, not the holder, because operators change and
                        // free their operands in place; pushing the holder would alter the stored
                        // variable and hand it to the pool.
                        stack[stackCount++] = BigNumber.pool().set(value);
                        break;
                    }
                    case Token.TOKEN_OPERATOR: {
                        Operator operator = ((OperatorToken) token).getOperator();
                        int numOperands = operator.getNumOperands();
                        if (stackCount < numOperands) {
                            throw new IllegalArgumentException("Invalid number of operands for operator '" + operator.getSymbol() + "'");
                        }
                        // Binary case: the two top slots are the operands, and the result lands in
                        // the left one's slot. Trace for "2*x+3" with x=5: push 2 and 5, "*"
                        // leaves 10 in slot 0, push 3, "+" leaves 13 with stackCount 1.
                        if (numOperands == 2) {
                            BigNumber arg2 = stack[stackCount - 1];
                            BigNumber arg1 = stack[stackCount - 2];
                            // Decrementing first makes stackCount-1 the left operand's slot. The
                            // right operand, freed by the apply method, now sits above the live
                            // range, so the finally block never frees it a second time.
                            stackCount--;
                            stack[stackCount - 1] = applyBinaryOperator(operator, arg1, arg2);
                        } else if (numOperands == 1) {
                            // Unary operators and one-argument functions rewrite the top slot
                            // without changing stackCount.
                            BigNumber arg = stack[stackCount - 1];
                            stack[stackCount - 1] = applyUnaryOperator(operator, arg);
                        } else {
                            throw new IllegalArgumentException("Unsupported operand count for operator '" + operator.getSymbol() + "'");
                        }
                        break;
                    }
                    case Token.TOKEN_FUNCTION: {
                        Function function = ((FunctionToken) token).getFunction();
                        int numArguments = function.getNumArguments();
                        if (stackCount < numArguments) {
                            throw new IllegalArgumentException("Invalid number of arguments for function '" + function.getName() + "'");
                        }
                        if (numArguments == 1) {
                            BigNumber arg = stack[stackCount - 1];
                            // Supported here: floor, ceil, abs and exp; any other name throws, and
                            // the argument is then freed by the finally block.
                            stack[stackCount - 1] = applyFunction1(function, arg);
                        } else if (numArguments == 2) {
                            // Two-argument functions pop like binary operators: arg2 is the top
                            // and arg1 sits below, with the chosen result kept in arg1's slot.
                            BigNumber arg2 = stack[stackCount - 1];
                            BigNumber arg1 = stack[stackCount - 2];
                            stackCount--;
                            stack[stackCount - 1] = applyFunction2(function, arg1, arg2);
                        } else {
                            throw new IllegalArgumentException("Unsupported number of arguments for function '" + function.getName() + "'");
                        }
                        break;
                    }
                    default:
                        throw new IllegalArgumentException("Unknown token type encountered in expression");
                }
            }
            // A well-formed expression leaves exactly one value; "2 3" would leave two and is
            // rejected here.
            if (stackCount != 1) {
                throw new IllegalArgumentException("Invalid number of items on the output stack");
            }
            // The result is copied into out and returned to the pool, and slot 0 is cleared,
            // because stackCount is still 1 and the finally loop would otherwise free it again.
            BigNumber result = stack[0];
            out.set(result);
            result.free();
            stack[0] = null;
            return out;
        } catch (RuntimeException ex) {
            log.error("Failed to evaluate BigNumber formula: {}", expressionString, ex);
            throw ex;
        } finally {
            // Releases whatever remains after a failure; on success the only live slot has already
            // been nulled.
            for (int i = 0; i < stackCount; i++) {
                if (stack[i] != null) {
                    stack[i].free();
                    stack[i] = null;
                }
            }
        }
    }

    /**
     * The left operand is reused as the result and the right one is freed, so the caller gets back
     * a single pooled value to own. "÷" is accepted as an alias for division.
     */
    private BigNumber applyBinaryOperator(Operator operator, BigNumber left, BigNumber right) {
        String symbol = operator.getSymbol();
        switch (symbol) {
            case "+":
                left.add(right);
                right.free();
                return left;
            case "-":
                left.sub(right);
                right.free();
                return left;
            case "*":
                left.multiply(right);
                right.free();
                return left;
            case "/":
            case "÷":
                left.divide(right);
                right.free();
                return left;
            case "^":
                left.pow(right);
                right.free();
                return left;
            default:
                // Only the right operand is freed; the left stays in its stack slot, where the
                // finally block in evaluate releases it.
                right.free();
                throw new IllegalArgumentException("Operator '" + symbol + "' not supported for BigNumber formulas");
        }
    }

    private BigNumber applyUnaryOperator(Operator operator, BigNumber arg) {
        String symbol = operator.getSymbol();
        switch (symbol) {
            // Unary plus returns its operand unchanged.
            case "+":
                return arg;
            case "-":
                arg.negate();
                return arg;
            default:
                arg.free();
                throw new IllegalArgumentException("Operator '" + symbol + "' not supported for BigNumber formulas");
        }
    }

    private BigNumber applyFunction1(Function function, BigNumber arg) {
        String name = function.getName();
        switch (name) {
            case "floor":
                arg.floor();
                return arg;
            case "ceil":
                arg.ceil();
                return arg;
            case "abs":
                // Absolute value is done by comparing with zero and negating, which changes the
                // argument in place.
                if (arg.compareTo(BigNumber.ZERO) < 0) {
                    arg.negate();
                }
                return arg;
            // exp goes through double, so its input and output must both be finite doubles. For
            // example, exp(710) overflows to infinity and throws, and the argument is then freed
            // by evaluate's finally block.
            case "exp": {
                double nativeValue = arg.toNativeDouble();
                ensureFinite(nativeValue, "exp argument");
                double result = Math.exp(nativeValue);
                ensureFinite(result, "exp result");
                arg.set(result);
                return arg;
            }
            default:
                throw new IllegalArgumentException("Function '" + name + "' not supported for BigNumber formulas");
        }
    }

    private BigNumber applyFunction2(Function function, BigNumber arg1, BigNumber arg2) {
        String name = function.getName();
        switch (name) {
            case "max":
                // On a tie, both max and min keep arg1 and free arg2.
                if (arg1.compareTo(arg2) >= 0) {
                    arg2.free();
                    return arg1;
                }
                arg1.free();
                return arg2;
            case "min":
                if (arg1.compareTo(arg2) <= 0) {
                    arg2.free();
                    return arg1;
                }
                arg1.free();
                return arg2;
            case "pow":
                arg1.pow(arg2);
                arg2.free();
                return arg1;
            default:
                arg2.free();
                throw new IllegalArgumentException("Function '" + name + "' not supported for BigNumber formulas");
        }
    }

    /**
     * Rejects NaN and both infinities, naming the context in the message.
     */
    private void ensureFinite(double value, String context) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            throw new IllegalArgumentException("Non-finite " + context + " in BigNumber formula");
        }
    }

    /**
     * For example, "sqrt(a) + 2.5e3 * x" gives {a, x}: "sqrt" is skipped as a built-in, and "e3"
     * is skipped because it follows the digit 5.
     */
    private Set<String> extractVariables(String expression) {
        Matcher matcher = VARIABLE_EXTRACT_REGEX.matcher(expression);
        Set<String> variables = new HashSet<>();
        while (matcher.find()) {
            String match = matcher.group();
            if (Functions.getBuiltinFunction(match) != null) {
                continue;
            }
            int start = matcher.start();
            // The start > 0 guard keeps charAt in range. An "e5" at the very start of the text, or
            // one that follows an operator, stays a variable.
            if (start > 0 && match.matches("[eE][0-9]*")) {
                char prev = expression.charAt(start - 1);
                if (Character.isDigit(prev) || prev == '.') {
                    continue;
                }
            }
            variables.add(match);
        }
        return variables;
    }

    /**
     * Replays the push and pop counts of the token stream and records the peak. For "2*x+3", the
     * tokens 2 x * 3 + give depths 1, 2, 1, 2, 1, so the result is 2.
     */
    private static int getRequiredStackSize(Token[] tokens) {
        int size = 0;
        int max = 0;
        int maxFunctionArgs = 0;
        for (Token token : tokens) {
            switch (token.getType()) {
                case Token.TOKEN_NUMBER:
                case Token.TOKEN_VARIABLE:
                    size++;
                    break;
                case Token.TOKEN_FUNCTION: {
                    int numArgs = ((FunctionToken) token).getFunction().getNumArguments();
                    if (numArgs > maxFunctionArgs) {
                        maxFunctionArgs = numArgs;
                    }
                    // Clamping at zero keeps a malformed token stream from driving the count
                    // negative; evaluate reports such errors itself.
                    size = Math.max(0, size - numArgs);
                    size++;
                    break;
                }
                case Token.TOKEN_OPERATOR: {
                    int numOps = ((OperatorToken) token).getOperator().getNumOperands();
                    size = Math.max(0, size - numOps);
                    size++;
                    break;
                }
            }
            if (size > max) {
                max = size;
            }
        }
        // At least one slot is always returned, so evaluate's array can hold the final result.
        return Math.max(max, 1);
    }

    @Override
    public String toString() {
        return expressionString;
    }
}
