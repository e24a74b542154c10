package net.objecthunter.exp4j.function;

public abstract class Function0 extends Function {
    protected Function0(String paramString) {
        // Fixes the argument count at 0, matching the parameterless apply.
        super(paramString, 0);
    }

    public abstract double apply();
}
