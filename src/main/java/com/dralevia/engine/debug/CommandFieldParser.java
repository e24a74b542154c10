/*
 * Abstract parser that turns one argument string into an object and supplies its usage text.
 */
package com.dralevia.engine.debug;

public abstract class CommandFieldParser {

    public abstract Object parseField(String format);
    public abstract String getUsage();

}
