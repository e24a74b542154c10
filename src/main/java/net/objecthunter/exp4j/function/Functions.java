/*
 * Holds the table of built-in expression functions, filled once when the class loads and read by
 * name afterwards. The static block registers each function through unary or binary, which wrap a
 * JDK operator in a one- or two-argument function object carrying the name. Lookups only read the
 * map, and nothing shown adds to it after class initialisation.
 */
package net.objecthunter.exp4j.function;

import java.util.HashMap;
import java.util.Map;
import java.util.function.DoubleBinaryOperator;
import java.util.function.DoubleUnaryOperator;

/**
 * The built-in functions, looked up by name by exp4j's Tokenizer, ExpressionBuilder and Expression
 * and by the game's formulas: exp4j's own set, plus min, max and random(lower, upper). This class
 * stands in for exp4j's own Functions, which the build's class path puts after it.
 */
public class Functions {

    /**
     * Declared above the static block on purpose: static initialisers run in text order, so moving
     * the block above this field would make every put hit a null map.
     */
    private static final Map<String, Function> BUILTIN_FUNCTIONS = new HashMap<>();

    static {
        unary("sin", Math::sin);
        unary("cos", Math::cos);
        unary("tan", Math::tan);
        // Only an exact zero tangent throws. Near a multiple of pi the tangent is tiny but
        // nonzero, so the result is a huge finite value rather than an error.
        unary("cot", a -> {
            double tan = Math.tan(a);
            if (tan == 0d) {
                throw new ArithmeticException("Division by zero in cotangent!");
            }
            return 1d / tan;
        });
        unary("asin", Math::asin);
        unary("acos", Math::acos);
        unary("atan", Math::atan);
        unary("sinh", Math::sinh);
        unary("cosh", Math::cosh);
        unary("tanh", Math::tanh);
        unary("abs", Math::abs);
        unary("log", Math::log);
        unary("log10", Math::log10);
        // Uses the change-of-base rule, so log2(8) is ln 8 / ln 2, which is about 3 up to
        // floating-point rounding. Non-positive input gives NaN or negative infinity, as Math.log
        // does.
        unary("log2", a -> Math.log(a) / Math.log(2d));
        unary("log1p", Math::log1p);
        unary("ceil", Math::ceil);
        unary("floor", Math::floor);
        unary("sqrt", Math::sqrt);
        unary("cbrt", Math::cbrt);
        unary("exp", Math::exp);
        unary("expm1", Math::expm1);
        unary("signum", Math::signum);
        binary("pow", Math::pow);
        binary("min", Math::min);
        binary("max", Math::max);
        // Uniform in [lower, upper), drawn anew on every evaluation.
        binary("random", (lower, upper) -> lower + Math.random() * (upper - lower));
    }

    /**
     * Returns null for a name that is no built-in function.
     */
    public static Function getBuiltinFunction(final String name) {
        // The lookup is case-sensitive and exact, so "Sin" finds nothing.
        return BUILTIN_FUNCTIONS.get(name);
    }

    private static void unary(String name, DoubleUnaryOperator operation) {
        // put replaces an existing entry, so registering a name twice keeps only the later
        // operator.
        BUILTIN_FUNCTIONS.put(name, new Function1(name) {
            @Override
            public double apply(double a) {
                return operation.applyAsDouble(a);
            }
        });
    }

    private static void binary(String name, DoubleBinaryOperator operation) {
        BUILTIN_FUNCTIONS.put(name, new Function2(name) {
            @Override
            public double apply(double a, double b) {
                return operation.applyAsDouble(a, b);
            }
        });
    }
}
