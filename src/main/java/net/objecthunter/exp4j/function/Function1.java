package net.objecthunter.exp4j.function;

public abstract class Function1 extends Function {
    protected Function1(String paramString) {
        // Fixes the argument count at 1, matching apply's single parameter.
        super(paramString, 1);
    }

    public abstract double apply(double a);

    /**
     * exp4j's Expression calls the variable-arity form with exactly getNumArguments() values.
     */
    @Override
    public double apply(double... args) {
        return apply(args[0]);
    }
}
