package com.brivino;

/**
 * Any exception thrown by Brivino will have this type.
 */
public class BrivinoException extends RuntimeException {
    // whether this exception is critical
    private boolean critical;

    public BrivinoException(Throwable cause, boolean isCritical) {
        super(cause);
        this.critical = isCritical;
    }


    public BrivinoException(String message, boolean isCritical) {
        super(message);
        this.critical = isCritical;
    }

    public BrivinoException(String message, Throwable cause, boolean isCritical) {

        super(message, cause);
        this.critical = isCritical;

    }

    public boolean isCritical() {
        return critical;
    }
}
