package net.objecthunter.exp4j.function;

public abstract class Function1 extends Function {
    protected Function1(String paramString) {
        // Fixes the argument count at 1, matching apply's single parameter.
        super(paramString, 1);
    }

    public abstract double apply(double a);
}
