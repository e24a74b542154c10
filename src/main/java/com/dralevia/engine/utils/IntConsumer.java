package com.dralevia.engine.utils;

import java.util.Objects;

/**
 * An int-specialised consumer that takes a primitive int, so values are not boxed.
 */
public interface IntConsumer {

    /**
     * Performs this operation on the given argument.
     *
     * @param t the input argument
     */
    void accept(int t);

    /**
     * Returns a composed {@code Consumer} that performs, in sequence, this
     * operation followed by the {@code after} operation. If performing either
     * operation throws an exception, it is relayed to the caller of the
     * composed operation.  If performing this operation throws an exception,
     * the {@code after} operation will not be performed.
     *
     * @param after the operation to perform after this operation
     * @return a composed {@code Consumer} that performs in sequence this
     * operation followed by the {@code after} operation
     * @throws NullPointerException if {@code after} is null
     */
    default IntConsumer andThen(IntConsumer after) {
        // Null is rejected when composing, not on the first call of the returned consumer.
        Objects.requireNonNull(after);
        return(int t) -> { accept(t); after.accept(t); };
    }
}
