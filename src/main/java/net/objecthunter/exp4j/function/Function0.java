package net.objecthunter.exp4j.function;

public abstract class Function0 extends Function {
    protected Function0(String paramString) {
        // Fixes the argument count at 0, matching the parameterless apply.
        super(paramString, 0);
    }

    public abstract double apply();

    /**
     * exp4j's Expression calls the variable-arity form with exactly getNumArguments() values.
     */
    @Override
    public double apply(double... args) {
        return apply();
    }
}
