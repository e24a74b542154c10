/*
 * Keeps a double as three copies, each stored minus its own random whole-number offset, and
 * decodes every read from one randomly chosen prime copy after comparing it with the others. A
 * mismatch beyond a small relative tolerance fires a validation-fail event when an event module is
 * registered, and the int fallback is returned instead. Arithmetic and comparison methods decode
 * both operands, compute on plain doubles and re-encode the result into this object. Plain-number
 * overloads borrow a temporary from one static pool, write it with safety switched off, then
 * switch safety back on before freeing it.
 */
package com.dralevia.engine.protectedint;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Pool;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.pooling.PoolWithBookkeeping;

/**
 * Stores a double as several copies with random offsets, so that
 * tampering with the memory can be detected. When the copies disagree,
 * a {@link ProtectedValueValidationFailEvent} is fired and the fallback value is returned.
 */
public class ProtectedDouble implements Pool.Poolable {

	/**
	 * Relative tolerance for comparing copies: 1000 and 1000.5 differ by 0.5/1000.5, about 0.0005,
	 * so they count as equal.
	 */
	private static final double EPSILON = 1.0E-3d;

	/**
	 * One pool shared by every instance; it feeds both the static pool factories and the
	 * temporaries used in the plain-number overloads.
	 */
	private static final PoolWithBookkeeping<ProtectedDouble> pool =
		new PoolWithBookkeeping<ProtectedDouble>("ProtectedInt-Pool") {
			@Override
			protected ProtectedDouble newObject() {
				return new ProtectedDouble(0);
			}
		};
	private final int CHECK_SIZE = 3;
	double[] values = new double[CHECK_SIZE];
	double[] offsets = new double[CHECK_SIZE];
	private int fallback = 0;
	private boolean safetyOn = true;
	/**
	 * Chosen once per instance by MathUtils.random(2), so it is 0, 1 or 2; it stays fixed across
	 * pool reuse.
	 */
	private final int primeIndex;

	public ProtectedDouble() {
		primeIndex = MathUtils.random(CHECK_SIZE - 1);
		// Offsets must exist before set encodes anything, because set stores value minus offset in
		// each slot.
		resetOffsets();
		set(0f);
	}

	public void setFallback (int fallback) {
		this.fallback = fallback;
	}

	public ProtectedDouble(int value) {
		this();
		set(value);
	}

	/**
	 * Builds a fresh instance instead of taking one from the pool, so the result needs no free.
	 */
	public static ProtectedDouble make (int value) {
		ProtectedDouble protectedDouble = new ProtectedDouble();
		protectedDouble.set(value);
		return protectedDouble;
	}

	/**
	 * Explicitly zeroes the obtained instance; the caller hands it back with free.
	 */
	public static ProtectedDouble pool () {
		ProtectedDouble obtain = pool.obtain();
		obtain.set(0f);
		return obtain;
	}

	public static ProtectedDouble pool (int value) {
		ProtectedDouble obtain = pool.obtain();
		obtain.set(value);
		return obtain;
	}

	public void free() {
		pool.free(this);
	}


	/**
	 * With offsets {100, -3000, 42}, set(5) stores {-95, 3005, -37}, and each copy decodes back to
	 * 5. With safety off only the prime slot changes, so the other copies stay stale until
	 * setSafetyOn rewrites them.
	 */
	public ProtectedDouble set(double value) {
		if(safetyOn) {
			for (int i = 0; i < CHECK_SIZE; i++) {
				values[i] = value - offsets[i];
			}
		} else {
			values[primeIndex] = value - offsets[primeIndex];
		}
		return this;
	}

	public ProtectedDouble set (ProtectedDouble value) {
		// The source is read through get, so it is validated first, and a source that fails
		// contributes its fallback.
		final double raw_value = value.get();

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
	 * Validation runs on every read, so each call can fire the fail event.
	 */
	public double get() {
		final boolean validation = validate();
		if (validation) {
			return values[primeIndex] + offsets[primeIndex];
		}
		return getFallBack();
	}

	public float getAsFloat() {
		final boolean validation = validate();
		if (validation) {
			return (float)(values[primeIndex] + offsets[primeIndex]);
		}
		return getFallBack();
	}

	private int getFallBack () {
		return fallback;
	}

	/**
	 * Decodes the prime copy and checks each other copy against it. With safety off the loop is
	 * skipped and the result is always true.
	 */
	public boolean validate() {
		double lastValue = values[primeIndex] + offsets[primeIndex];

		if(safetyOn) {
			for (int i = 0; i < CHECK_SIZE; i++) {
				if (i == primeIndex) continue;
				double currValue = values[i] + offsets[i];
				if (!nearlyEqual(currValue, lastValue, EPSILON)) {
					//something went terribly wrong
					freakOut();

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Equal values, including equal infinities, pass at once, and NaN never passes. If both
	 * magnitudes are below 1e-5, the absolute difference must be under epsilon times 1e-5 (1e-8
	 * here). Otherwise the difference divided by the larger magnitude must be under epsilon.
	 */
	public static boolean nearlyEqual(double a, double b, double epsilon) {
		final double diff = Math.abs(a - b);
		if (a == b) { // shortcut, handles infinities
			return true;
		} else if (Double.isNaN(a) || Double.isNaN(b)) {
			return false;
		}
		final double absMax = Math.max(Math.abs(a), Math.abs(b));
		if (absMax < 1e-5) {
			return diff < epsilon * 1e-5; // absolute error is tested around zero
		}
		return diff / absMax < epsilon;
	}

	private void freakOut () {
		// Without a registered event module nothing is fired, but validate still returns false.
		if(API.get(EventModule.class) != null) {
			API.get(EventModule.class).quickFire(ProtectedValueValidationFailEvent.class);
		}
	}

	public ProtectedDouble add(ProtectedDouble value) {
		final double myValue = this.get();
		final double theirValue = value.get();

		set(myValue + theirValue);
		return this;
	}

	public ProtectedDouble add(double value) {
		// The temporary is written with safety off, so only its prime copy is set. setSafetyOn
		// then rewrites all copies before free, so the object goes back to the pool consistent.
		// The sub, mul, div and pow overloads below follow the same order.
		ProtectedDouble temp = ProtectedDouble.pool();
		temp.setSafetyOff();
		temp.set(value);
		add(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	public ProtectedDouble sub(ProtectedDouble value) {
		final double myValue = this.get();
		final double theirValue = value.get();

		set(myValue - theirValue);
		return this;
	}

	public ProtectedDouble sub(double value) {
		ProtectedDouble temp = ProtectedDouble.pool();
		temp.setSafetyOff();
		temp.set(value);
		sub(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	public ProtectedDouble mul(ProtectedDouble value) {
		final double myValue = this.get();
		final double theirValue = value.get();

		set(myValue * theirValue);
		return this;
	}

	public ProtectedDouble mul(double value) {
		ProtectedDouble temp = ProtectedDouble.pool();
		temp.setSafetyOff();
		temp.set(value);
		mul(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	/**
	 * A zero divisor yields an infinity or NaN rather than throwing. A stored NaN then fails every
	 * later validation, because nearlyEqual never accepts NaN.
	 */
	public ProtectedDouble div(ProtectedDouble value) {
		final double myValue = this.get();
		final double theirValue = value.get();

		set(myValue / theirValue);
		return this;
	}

	public ProtectedDouble div(double value) {
		ProtectedDouble temp = ProtectedDouble.pool();
		temp.setSafetyOff();
		temp.set(value);
		div(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}

	public ProtectedDouble pow(ProtectedDouble value) {
		final double myValue = this.get();
		final double theirValue = value.get();
		set(Math.pow(myValue, theirValue));
		return this;
	}

	public ProtectedDouble pow(double value) {
		ProtectedDouble temp = ProtectedDouble.pool();
		temp.setSafetyOff();
		temp.set(value);
		pow(temp);
		temp.setSafetyOn();
		temp.free();
		return this;
	}


	/**
	 * Safety is turned back on before zero is written, so all three copies are reset. Offsets and
	 * the prime index are kept for the next use.
	 */
	@Override
	public void reset() {
		safetyOn = true;
		set(0f);
	}

	/**
	 * Offsets are whole numbers from -20000 to 20000 inclusive. Any change to them must be
	 * followed by set, or the stored copies decode to different values and validation fails.
	 */
	public void resetOffsets() {
		for (int i = 0; i < CHECK_SIZE; i++) {
			offsets[i] = MathUtils.random(-20000, 20000);
		}
	}

	public ProtectedDouble negate() {
		final double currVal = get();
		set(-1 * currVal);

		return this;
	}

	/**
	 * Values within EPSILON of each other compare as 0; otherwise exact Double.compare ordering is
	 * used.
	 */
	public int compareTo(ProtectedDouble other) {
		final double lhs = this.get();
		final double rhs = other.get();
		if(nearlyEqual(lhs, rhs, EPSILON)) {
			return 0;
		}
		return Double.compare(lhs, rhs);
	}

	public int compareTo(int other) {
		ProtectedDouble temp = ProtectedDouble.pool();
		temp.setSafetyOff();
		temp.set(other);
		int result = compareTo(temp);
		temp.setSafetyOn();
		temp.free();

		return result;
	}

	/**
	 * Validates first, so a mismatch is reported before cross-checking stops.
	 */
	public void setSafetyOff() {
		validate();
		safetyOn = false;
	}

	public void setSafetyOn() {
		// While safety is off, get reads the prime copy without cross-checking, and every copy is
		// then rewritten from it.
		double value = this.get();
		for (int i = 0; i < CHECK_SIZE; i++) {
			values[i] = value - offsets[i];
		}
		safetyOn = true;
	}


	@Override
	public String toString() {
		return String.valueOf(getAsFloat());
	}
}
