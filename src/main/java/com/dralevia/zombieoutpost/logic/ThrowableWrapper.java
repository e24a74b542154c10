/*
 * Wraps a Throwable so that equality and hashing depend on its message and top stack frame, not on
 * the object itself. When either message is null, only the top frames are compared; the hash
 * likewise uses the message hash combined as 31 * result + frame hash, or the frame hash alone.
 */
package com.dralevia.zombieoutpost.logic;

import lombok.Data;
import lombok.Getter;

@Data
@Getter
public class ThrowableWrapper {

	private final Throwable throwable;

	public ThrowableWrapper (Throwable throwable) {
		this.throwable = throwable;
	}

	@Override
	public boolean equals (Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		ThrowableWrapper that = (ThrowableWrapper)o;

		// The same Throwable, or two null ones, are equal without inspecting stack traces.
		if (throwable == that.throwable) return true;

		if (throwable == null || that.throwable == null) return false;
		if (throwable.getMessage() == null || that.throwable.getMessage() == null) {
			// For example, two exceptions without messages thrown at the same source line compare
			// equal here.
			return (throwable.getStackTrace()[0]).equals(that.throwable.getStackTrace()[0]);
		} else {
			return throwable.getMessage().equals(that.throwable.getMessage()) && (throwable.getStackTrace()[0]).equals(that.throwable.getStackTrace()[0]);
		}
	}

	@Override
	public int hashCode () {
		// A null throwable hashes to 0, matching equals, where two null wrappers are equal.
		if (throwable == null) return 0;
		if (throwable.getMessage() == null) return throwable.getStackTrace()[0].hashCode();

		int result = throwable.getMessage().hashCode();
		if (throwable.getStackTrace()[0] != null) {
			result = 31 * result + throwable.getStackTrace()[0].hashCode();
		}

		return result;
	}
}
