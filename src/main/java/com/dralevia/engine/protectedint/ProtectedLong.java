/*
 * Keeps a long as three copies, each stored minus its own random offset, and decodes every read
 * from a randomly chosen prime copy, which the other copies must match exactly. On a mismatch, a
 * validation-fail event is fired when an event module is registered, and the int fallback is
 * returned. Arithmetic and comparisons decode both operands, compute on plain longs and re-encode
 * the result. Plain-number overloads use a pooled temporary that is written with safety off and
 * resynced before it is freed.
 */
package com.dralevia.engine.protectedint;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.PoolWithBookkeeping;

/**
 * Stores a long as several copies with random offsets, so that
 * tampering with the memory can be detected. When the copies disagree,
 * a {@link ProtectedValueValidationFailEvent} is fired and the fallback value is returned.
 */
public class ProtectedLong implements Pool.Poolable {



	/**
	 * One static pool for all instances; it feeds both the static pool factories and the
	 * temporaries in the overloads.
	 */
	private static PoolWithBookkeeping<ProtectedLong> pool = new PoolWithBookkeeping<ProtectedLong>("ProtectedInt-Pool") {
		@Override
		protected ProtectedLong newObject() {
			return new ProtectedLong(0);
		}
	};
	private final int CHECK_SIZE = 3;
	long[] values = new long[CHECK_SIZE];
	long[] offsets = new long[CHECK_SIZE];
	private int fallback = 0;
	private boolean safetyOn = true;
	/**
	 * From MathUtils.random(2), so it is 0, 1 or 2; it stays fixed for the object's life,
	 * including across pool reuse.
	 */
	private final int primeIndex;

	public ProtectedLong() {
		primeIndex = MathUtils.random(CHECK_SIZE - 1);
		resetOffsets();
		set(0);
	}

	public void setFallback (int fallback) {
		this.fallback = fallback;
	}

	public ProtectedLong(int value) {
		this();
		set(value);
	}

	public static ProtectedLong make (int value) {
		ProtectedLong protectedInt = new ProtectedLong();
		protectedInt.set(value);
		return protectedInt;
	}

	public static ProtectedLong pool () {
		ProtectedLong obtain = pool.obtain();
		obtain.set(0);
		return obtain;
	}

	public static ProtectedLong pool (int value) {
		ProtectedLong obtain = pool.obtain();
		obtain.set(value);
		return obtain;
	}

	public void free() {
		pool.free(this);
	}


	/**
	 * Both the subtraction here and the addition on decode wrap in two's complement, so even
	 * values near Long.MAX_VALUE decode back exactly. With offsets {7, -12, 300}, set(10) stores
	 * {3, 22, -290}.
	 */
	public ProtectedLong set(long value) {
		if(safetyOn) {
			for (int i = 0; i < CHECK_SIZE; i++) {
				values[i] = value - offsets[i];
			}
		} else {
			values[primeIndex] = value - offsets[primeIndex];
		}
		return this;
	}

	public ProtectedLong set (ProtectedLong value) {
		final long raw_value = value.get();

		if(safetyOn) {
			for (int i = 0; i < CHECK_SIZE; i++) {
				values[i] = raw_value - offsets[i];
			}
		} else {
			values[primeIndex] = raw_value - offsets[primeIndex];
		}
		return this;
	}

	/**
	 * Validation runs on every read, and a failure returns the int fallback widened to long.
	 */
	public long get() {
		final boolean validation = validate();
		if (validation) {
			return values[primeIndex] + offsets[primeIndex];
		}
		return getFallBack();
	}

	private int getFallBack () {
		return fallback;
	}

	/**
	 * The copies must match exactly, with no tolerance. With safety off the check is skipped and
	 * the result is always true.
	 */
	public boolean validate() {
		long lastValue = values[primeIndex] + offsets[primeIndex];

		if(safetyOn) {
			for (int i = 0; i < CHECK_SIZE; i++) {
				if (i == primeIndex) continue;
				long currValue = values[i] + offsets[i];
				if (currValue != lastValue) {
					//something went terribly wrong
					freakOut();

					return false;
				}
			}
		}

		return true;
	}

	private void freakOut () {
		// Without a registered event module nothing is fired, but validate still reports the
		// failure.
		if(API.get(EventModule.class) != null) {
			API.get(EventModule.class).quickFire(ProtectedValueValidationFailEvent.class);
		}
	}

	public ProtectedLong add(ProtectedLong value) {
		final long myValue = this.get();
		final long theirValue = value.get();

		set(myValue + theirValue);
		return this;
	}

	public ProtectedLong add(long value) {
		// Only the temporary's prime copy is written. setSafetyOn restores all copies so the
		// object returns to the pool consistent; the other overloads repeat this order.
		ProtectedLong temp = ProtectedLong.pool();
		temp.setSafetyOff();
		temp.set(value);
		add(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	public ProtectedLong sub(ProtectedLong value) {
		final long myValue = this.get();
		final long theirValue = value.get();

		set(myValue - theirValue);
		return this;
	}

	public ProtectedLong sub(long value) {
		ProtectedLong temp = ProtectedLong.pool();
		temp.setSafetyOff();
		temp.set(value);
		sub(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	public ProtectedLong mul(ProtectedLong value) {
		final long myValue = this.get();
		final long theirValue = value.get();

		set(myValue * theirValue);
		return this;
	}

	public ProtectedLong mul(long value) {
		ProtectedLong temp = ProtectedLong.pool();
		temp.setSafetyOff();
		temp.set(value);
		mul(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	/**
	 * Long division truncates toward zero, so 7 / 2 gives 3. A zero divisor throws
	 * ArithmeticException before anything is stored.
	 */
	public ProtectedLong div(ProtectedLong value) {
		final long myValue = this.get();
		final long theirValue = value.get();

		set(myValue / theirValue);
		return this;
	}

	public ProtectedLong div(long value) {
		ProtectedLong temp = ProtectedLong.pool();
		temp.setSafetyOff();
		temp.set(value);
		div(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	/**
	 * Computed in double and cast back, so 3 to the power 2 gives 9.0 and then 9. Results beyond
	 * the long range saturate at Long.MAX_VALUE or Long.MIN_VALUE.
	 */
	public ProtectedLong pow(ProtectedLong value) {
		final long myValue = this.get();
		final long theirValue = value.get();
		set((long)Math.pow(myValue, theirValue));
		return this;
	}

	public ProtectedLong pow(long value) {
		ProtectedLong temp = ProtectedLong.pool();
		temp.setSafetyOff();
		temp.set(value);
		pow(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}


	/**
	 * Safety is turned back on before zero is written, so every copy is reset. Offsets and the
	 * prime index are kept.
	 */
	@Override
	public void reset() {
		safetyOn = true;
		set(0);
	}

	/**
	 * Offsets range from -20000 to 20000 inclusive. Any change must be followed by set, or the
	 * copies decode differently and fail validation.
	 */
	public void resetOffsets() {
		for (int i = 0; i < CHECK_SIZE; i++) {
			offsets[i] = MathUtils.random(-20000, 20000);
		}
	}

	public ProtectedLong negate() {
		final long currVal = get();
		set(-1 * currVal);

		return this;
	}

	public int compareTo(ProtectedLong other) {
		final long lhs = this.get();
		final long rhs = other.get();

		// Exact ordering, because long copies carry no rounding to tolerate.
		return Long.compare(lhs, rhs);
	}

	public int compareTo(int other) {
		ProtectedLong temp = ProtectedLong.pool();
		temp.setSafetyOff();
		temp.set(other);
		int result = compareTo(temp);
		temp.setSafetyOn();
		temp.free();

		return result;
	}

	/**
	 * The narrowing cast keeps only the low 32 bits, so values outside the int range wrap.
	 */
	public int getAsInt() {
		return (int) get();
	}

	/**
	 * Validates first, so a mismatch is reported before cross-checking stops.
	 */
	public void setSafetyOff() {
		validate();
		safetyOn = false;
	}

	public void setSafetyOn() {
		// Reads the prime copy, unchecked while safety is off, and rewrites every copy from it.
		long value = this.get();
		for (int i = 0; i < CHECK_SIZE; i++) {
			values[i] = value - offsets[i];
		}
		safetyOn = true;
	}

	@Override
	public String toString() {
		return String.valueOf(get());
	}
}
