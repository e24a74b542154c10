/*
 * Base for two-operand operators: fixes the operand count at 2 and leaves apply to subclasses.
 */
package net.objecthunter.exp4j.operator;

public abstract class BinaryOperator extends Operator {
    protected BinaryOperator(String paramString, boolean paramBoolean, int paramInt) {
        super(paramString, 2, paramBoolean, paramInt);
    }

    public abstract double apply(double paramDouble1, double paramDouble2);
}
