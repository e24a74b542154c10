/*
 * Maps each of the six comparison symbols, such as "<=", to a constant and applies it to two
 * floats, so a condition loaded from JSON can store an operator and use it later.
 */
package com.dralevia.zombieoutpost.logic.fightboost.condition;

import com.badlogic.gdx.utils.ObjectMap;

public enum ComparisonOperator {
    LESS("<"),
    LESS_OR_EQUAL("<="),
    GREATER(">"),
    GREATER_OR_EQUAL(">="),
    EQUAL("=="),
    NOT_EQUAL("!=");

    private static final ObjectMap<String, ComparisonOperator> ID_MAP;

    static {
        ID_MAP = new ObjectMap<>();
        for (ComparisonOperator value : values()) {
            ID_MAP.put(value.symbol, value);
        }
    }

    private final String symbol;

    ComparisonOperator(String symbol) {
        this.symbol = symbol;
    }

    public String getSymbol() {
        return symbol;
    }

    /**
     * Any string that is not one of the six symbols gives null, because ObjectMap.get returns null
     * for a missing key.
     */
    public static ComparisonOperator fromSymbol(String symbol) {
        return ID_MAP.get(symbol);
    }

    public boolean compare(float a, float b) {
        return switch (this) {
            case LESS -> a < b;
            case LESS_OR_EQUAL -> a <= b;
            case GREATER -> a > b;
            case GREATER_OR_EQUAL -> a >= b;
            case EQUAL -> a == b;
            case NOT_EQUAL -> a != b;
        };
    }
}
