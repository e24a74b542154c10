/*
 * Base for one-operand operators: passes operand count 1 upward and leaves apply to subclasses.
 */
package net.objecthunter.exp4j.operator;

public abstract class UnaryOperator extends Operator {
    protected UnaryOperator(String paramString, boolean paramBoolean, int paramInt) {
        super(paramString, 1, paramBoolean, paramInt);
    }

    public abstract double apply(double paramDouble);
}
