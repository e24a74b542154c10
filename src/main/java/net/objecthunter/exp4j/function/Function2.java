package net.objecthunter.exp4j.function;

public abstract class Function2 extends Function {
    protected Function2(String paramString) {
        // Fixes the argument count at 2, matching apply's two parameters.
        super(paramString, 2);
    }

    public abstract double apply(double a, double b);

    /**
     * exp4j's Expression calls the variable-arity form with exactly getNumArguments() values.
     */
    @Override
    public double apply(double... args) {
        return apply(args[0], args[1]);
    }
}
