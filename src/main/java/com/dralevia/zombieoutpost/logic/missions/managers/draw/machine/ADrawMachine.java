/*
 * Draws random items from rarity tiers that subclasses supply. A single draw turns the matrix
 * column for a level into one probability per rarity, zeroes rarities with no droppable item,
 * picks a rarity in proportion to what remains, then picks uniformly among that rarity's droppable
 * items. The draw methods repeat this per item into the shared drawArray, while drawBatchForLevel
 * splits a whole amount across rarities and items by binomial sampling and accumulates counts
 * instead. Draws share one generator and mutable scratch buffers held in fields.
 */
package com.dralevia.zombieoutpost.logic.missions.managers.draw.machine;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.RandomXS128;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectIntMap;
import com.dralevia.engine.utils.IntSupplier;
import com.dralevia.zombieoutpost.data.DropStrategy;
import com.dralevia.zombieoutpost.data.HasDropStrategy;
import com.dralevia.zombieoutpost.data.rarity.DrawRarity;

public abstract class ADrawMachine<T extends HasDropStrategy> {

	/**
	 * Every draw method clears and returns this one array, so a caller must copy its contents
	 * before drawing again.
	 */
	public final Array<T> drawArray = new Array<>();
	/**
	 * Every roll comes from this generator; drawSeeded reseeds it for one call and then restores
	 * its two state words.
	 */
	public final RandomXS128 random = new RandomXS128();
	/**
	 * Per-rarity probabilities for single draws; it grows on demand and is never shrunk.
	 */
	private float[] tmpAvailableRarityProbabilities = new float[0];
	/**
	 * Per-rarity droppable lists for batch draws, refilled in place on every batch call.
	 */
	private final Array<Array<T>> tmpFilteredDropsByRarity = new Array<>();
	private float[] tmpBatchRarityProbabilities = new float[0];
	private int[] tmpBatchRarityCounts = new int[0];
	private int[] tmpBatchItemCounts = new int[0];

	/**
	 * Passing getMachineLevel as the supplier re-reads the level before every single draw.
	 */
	public Array<T> draw(int amount) {
		return drawProgressive(amount, this::getMachineLevel, null);
	}

	/**
	 * Results are repeatable for a given seed and unchanged game state, and restoring the saved
	 * state lets later unseeded draws continue the old sequence.
	 */
	public Array<T> drawSeeded(int amount, long seed) {
		long firstState = random.getState(0);
		long secondState = random.getState(1);
		random.setSeed(seed);
		Array<T> drawnItems = draw(amount);
		random.setState(firstState, secondState);
		return drawnItems;
	}

	/**
	 * The level is fetched before each step, so a listener that changes game state can affect the
	 * next draw. The listener also sees null results, which are left out of the returned array, so
	 * it can be shorter than amount. A null supplier falls back to getMachineLevel.
	 */
	public Array<T> drawProgressive(int amount, IntSupplier levelSupplier, DrawStepListener<T> afterDrawStep) {
		drawArray.clear();

		int safeAmount = Math.max(0, amount);
		for (int i = 0; i < safeAmount; i++) {
			int level = levelSupplier != null ? levelSupplier.getAsInt() : getMachineLevel();
			T drawn = drawForLevel(level);
			if (afterDrawStep != null) {
				afterDrawStep.onStep(drawn);
			}
			if (drawn != null) {
				drawArray.add(drawn);
			}
		}

		return drawArray;
	}

	/**
	 * Same loop as drawProgressive, with the level fixed and no listener.
	 */
	public Array<T> draw(int amount, int level) {
		drawArray.clear();

		int safeAmount = Math.max(0, amount);
		for (int i = 0; i < safeAmount; i++) {
			T drawn = drawForLevel(level);
			if (drawn != null) {
				drawArray.add(drawn);
			}
		}

		return drawArray;
	}

	/**
	 * Adds per-item counts into grantedCounts without clearing it, and appends an item to
	 * grantedItems, if given, only when its count was zero before. Returns the draws granted, or
	 * zero when amount is not positive, the matrix is null or empty, or no rarity has both
	 * probability and a droppable item.
	 */
	public final int drawBatchForLevel(int amount, int level, ObjectIntMap<T> grantedCounts, Array<T> grantedItems) {
		int safeAmount = Math.max(0, amount);
		if (safeAmount <= 0) {
			return 0;
		}

		float[][] rarityMatrix = getRarityMatrix();
		if (rarityMatrix == null || rarityMatrix.length == 0) {
			return 0;
		}

		Array<Array<T>> filteredDropsByRarity = buildFilteredDropsByRarity(rarityMatrix.length, tmpFilteredDropsByRarity);
		int rarityCount = filteredDropsByRarity.size;
		if (rarityCount == 0) {
			return 0;
		}

		ensureBatchRarityBufferCapacity(rarityCount);
		// Raw per-rarity probabilities must be built first; the next step zeroes rarities without
		// droppable items and rescales the rest to sum to one.
		buildEffectiveRarityProbabilities(level, rarityMatrix, rarityCount, tmpBatchRarityProbabilities);
		if (!normalizeProbabilitiesForAvailableRarities(filteredDropsByRarity, tmpBatchRarityProbabilities, rarityCount)) {
			return 0;
		}

		// One multinomial sample splits the whole amount across rarities instead of rolling each
		// draw.
		sampleMultinomialCounts(safeAmount, tmpBatchRarityProbabilities, rarityCount, tmpBatchRarityCounts);

		int grantedDraws = 0;

		for (int rarityIndex = 0; rarityIndex < rarityCount; rarityIndex++) {
			int rarityDraws = tmpBatchRarityCounts[rarityIndex];

			if (rarityDraws <= 0) {
				continue;
			}

			// Draws assigned to a rarity without items are skipped and left out of the total.
			Array<T> filteredDropList = filteredDropsByRarity.get(rarityIndex);
			if (filteredDropList == null || filteredDropList.isEmpty()) {
				continue;
			}

			grantedDraws += distributeDrawsAcrossItems(rarityDraws, filteredDropList, grantedCounts, grantedItems);
		}

		return grantedDraws;
	}


	/**
	 * Returns null when no rarity can be rolled; the roll only yields rarities that have a
	 * droppable item.
	 */
	protected T drawForLevel(int level) {
		DrawRarity rarity = rollObtainableRarity(level);
		if (rarity == null) {
			return null;
		}

		Array<T> filteredDropList = getFilteredDropList(rarity);
		return drawFromPreparedDropList(filteredDropList);
	}

	/**
	 * Only ALWAYS items, and DROP_IF_OWNS items that isItemOwned confirms, can drop; a null item,
	 * a null strategy, NEVER and any other strategy cannot.
	 */
	protected final boolean canDropItem(T itemData) {
		if (itemData == null) {
			return false;
		}

		DropStrategy dropStrategy = itemData.getDropStrategy();
		if (dropStrategy == null) {
			return false;
		}

		if (dropStrategy == DropStrategy.NEVER) {
			return false;
		}

		if (dropStrategy == DropStrategy.ALWAYS) {
			return true;
		}

		if (dropStrategy == DropStrategy.DROP_IF_OWNS) {
			return isItemOwned(itemData);
		}

		return false;
	}

	/**
	 * Allocates a new list on each call; a null or empty source yields an empty list rather than
	 * null.
	 */
	protected Array<T> getFilteredDropList(DrawRarity rarity) {
		Array<T> result = new Array<>();

		Array<T> items = getItemsForRarity(rarity);
		if (items == null || items.isEmpty()) {
			return result;
		}

		for (T item : items) {
			if (canDropItem(item)) {
				result.add(item);
			}
		}

		return result;
	}

	/**
	 * Allocation-free variant: clears and refills the caller's list and returns it.
	 */
	protected final Array<T> sanitizeDropList(Array<T> rawItems, Array<T> result) {
		result.clear();
		if (rawItems == null || rawItems.isEmpty()) {
			return result;
		}
		for (T item : rawItems) {
			if (canDropItem(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * Resizes result to exactly rarityCount lists, so matrix row i pairs with
	 * DrawRarity.fromNumber(i).
	 */
	protected final Array<Array<T>> buildFilteredDropsByRarity(int rarityCount, Array<Array<T>> result) {
		while (result.size < rarityCount) {
			result.add(new Array<>());
		}
		while (result.size > rarityCount) {
			result.pop();
		}

		for (int rarityIndex = 0; rarityIndex < rarityCount; rarityIndex++) {
			DrawRarity rarity = DrawRarity.fromNumber(rarityIndex);
			sanitizeDropList(getItemsForRarity(rarity), result.get(rarityIndex));
		}

		return result;
	}

	private void ensureBatchRarityBufferCapacity(int rarityCount) {
		if (tmpBatchRarityProbabilities.length < rarityCount) {
			tmpBatchRarityProbabilities = new float[rarityCount];
		}
		if (tmpBatchRarityCounts.length < rarityCount) {
			tmpBatchRarityCounts = new int[rarityCount];
		}
	}

	private void ensureBatchItemBufferCapacity(int itemCount) {
		if (tmpBatchItemCounts.length < itemCount) {
			tmpBatchItemCounts = new int[itemCount];
		}
	}

	/**
	 * Clamping the running sum to one makes later rarities lose mass first, and negative entries
	 * count as zero. Example: entries 0.7, 0.5, 0.2 give cumulative 0.7, 1, 1 and results 0.7,
	 * 0.3, 0; entries 0.2, 0.3 leave 0.5 for index zero, ending as 0.7, 0.3.
	 */
	private void buildEffectiveRarityProbabilities(int level, float[][] rarityMatrix, int rarityCount, float[] result) {
		float previousCumulativeProbability = 0f;
		float cumulativeProbability = 0f;

		for (int rarityIndex = 0; rarityIndex < rarityCount; rarityIndex++) {
			cumulativeProbability += Math.max(0f, getRarityProbability(rarityMatrix, rarityIndex, level));
			float clampedCumulativeProbability = MathUtils.clamp(cumulativeProbability, 0f, 1f);
			result[rarityIndex] = Math.max(0f, clampedCumulativeProbability - previousCumulativeProbability);
			previousCumulativeProbability = clampedCumulativeProbability;
		}

		// Any probability mass not covered by the matrix goes to the lowest rarity
		float remainingProbability = Math.max(0f, 1f - previousCumulativeProbability);
		result[0] += remainingProbability;
	}

	/**
	 * Returns false when no available rarity has probability. Example: 0.7, 0.3 with rarity zero
	 * empty becomes 0, 1.
	 */
	private boolean normalizeProbabilitiesForAvailableRarities(Array<Array<T>> filteredDropsByRarity, float[] probabilities, int rarityCount) {
		float totalAvailableProbability = 0f;

		for (int rarityIndex = 0; rarityIndex < rarityCount; rarityIndex++) {
			Array<T> filteredDropList = filteredDropsByRarity.get(rarityIndex);
			if (filteredDropList == null || filteredDropList.isEmpty()) {
				probabilities[rarityIndex] = 0f;
				continue;
			}

			float probability = Math.max(0f, probabilities[rarityIndex]);
			probabilities[rarityIndex] = probability;
			totalAvailableProbability += probability;
		}

		if (totalAvailableProbability <= 0f) {
			return false;
		}

		float inverseAvailableProbability = 1f / totalAvailableProbability;
		for (int rarityIndex = 0; rarityIndex < rarityCount; rarityIndex++) {
			probabilities[rarityIndex] *= inverseAvailableProbability;
		}

		return true;
	}

	/**
	 * Result is cleared for all count buckets first, so counts from an earlier batch never carry
	 * over.
	 */
	private void sampleMultinomialCounts(int trials, float[] probabilities, int count, int[] result) {
		for (int i = 0; i < count; i++) {
			result[i] = 0;
		}

		if (trials <= 0 || count <= 0) {
			return;
		}

		float remainingProbabilityMass = 0f;
		for (int i = 0; i < count; i++) {
			remainingProbabilityMass += Math.max(0f, probabilities[i]);
		}

		if (remainingProbabilityMass <= 0f) {
			return;
		}

		// Sequential conditional binomials; the last bucket takes whatever is left
		for (int i = 0; i < count - 1; i++) {
			if (trials <= 0) {
				break;
			}

			float bucketProbabilityMass = Math.max(0f, probabilities[i]);
			if (bucketProbabilityMass <= 0f) {
				continue;
			}

			// Each bucket's chance is its share of the mass not yet used. Example with 100 trials
			// and 0.5, 0.3, 0.2: bucket zero samples Binomial(100, 0.5), say 48; bucket one
			// samples Binomial(52, 0.3 / 0.5 = 0.6); the rest fall to the last bucket.
			float conditionalProbability = MathUtils.clamp(bucketProbabilityMass / remainingProbabilityMass, 0f, 1f);
			int bucketCount = sampleBinomial(trials, conditionalProbability);
			result[i] = bucketCount;
			trials -= bucketCount;
			remainingProbabilityMass -= bucketProbabilityMass;
		}

		if (trials > 0) {
			result[count - 1] += trials;
		}
	}

	/**
	 * Up to 32 trials it rolls once per trial; above that it uses mean n·p and variance n·p·(1−p),
	 * rounded and clamped to [0, trials]. Example: 200 trials at 0.25 give mean 50 and standard
	 * deviation about 6.12.
	 */
	private int sampleBinomial(int trials, float probability) {
		if (trials <= 0 || probability <= 0f) {
			return 0;
		}

		if (probability >= 1f) {
			return trials;
		}

		if (trials <= 32) {
			int successes = 0;
			for (int i = 0; i < trials; i++) {
				if (random.nextFloat() < probability) {
					successes++;
				}
			}
			return successes;
		}

		// Normal approximation for larger trial counts
		double mean = trials * probability;
		double variance = (1d - probability) * mean;
		double standardDeviation = Math.sqrt(Math.max(0d, variance));

		// A near-zero spread skips the Gaussian call and returns the rounded mean.
		if (standardDeviation <= 0.0000001d) {
			return MathUtils.clamp((int)Math.round(mean), 0, trials);
		}

		double approximatedValue = mean + random.nextGaussian() * standardDeviation;
		return MathUtils.clamp((int)Math.round(approximatedValue), 0, trials);
	}

	/**
	 * Splits one rarity's draws, even in expectation, across its droppable items and merges them
	 * into the running counts.
	 */
	private int distributeDrawsAcrossItems(int rarityDraws, Array<T> filteredDropList, ObjectIntMap<T> grantedCounts, Array<T> grantedItems) {
		int itemCount = filteredDropList.size;
		if (rarityDraws <= 0 || itemCount == 0) {
			return 0;
		}

		ensureBatchItemBufferCapacity(itemCount);
		sampleUniformItemCounts(rarityDraws, itemCount, tmpBatchItemCounts);

		int grantedDraws = 0;

		for (int itemIndex = 0; itemIndex < itemCount; itemIndex++) {
			int assignedCount = tmpBatchItemCounts[itemIndex];

			if (assignedCount <= 0) {
				continue;
			}

			T item = filteredDropList.get(itemIndex);
			int previousCount = grantedCounts.get(item, 0);
			grantedCounts.put(item, previousCount + assignedCount);

			// Adding only on a zero previous count lists each item once, in the order it was first
			// granted, even across rarities or earlier batches that share the map.
			if (previousCount == 0 && grantedItems != null) {
				grantedItems.add(item);
			}

			grantedDraws += assignedCount;
		}

		return grantedDraws;
	}

	/**
	 * Bucket i takes Binomial(remaining trials, 1 / remaining buckets). Example: 10 trials over 3
	 * items give the first Binomial(10, 1/3), say 4, the second Binomial(6, 1/2), say 3, and the
	 * last the remaining 3.
	 */
	private void sampleUniformItemCounts(int trials, int itemCount, int[] result) {
		for (int i = 0; i < itemCount; i++) {
			result[i] = 0;
		}

		if (trials <= 0 || itemCount <= 0) {
			return;
		}

		int remainingBuckets = itemCount;
		for (int i = 0; i < itemCount - 1; i++) {
			if (trials <= 0) {
				break;
			}

			float iterationProbability = 1f / remainingBuckets;
			int bucketCount = sampleBinomial(trials, iterationProbability);
			result[i] = bucketCount;
			trials -= bucketCount;
			remainingBuckets--;
		}

		if (trials > 0) {
			result[itemCount - 1] += trials;
		}
	}

	/**
	 * Builds the same clamped probabilities as the batch path, zeroes rarities without droppable
	 * items, then rolls over the remaining total without rescaling; it builds a filtered list for
	 * every rarity on each call. Example: 0.7, 0.3 and a roll of 0.8 pass 0.7, then reach 1.0 and
	 * pick rarity one.
	 */
	private DrawRarity rollObtainableRarity(int level) {
		float[][] matrix = getRarityMatrix();
		if (matrix == null || matrix.length == 0) {
			return null;
		}

		ensureRarityProbabilityCapacity(matrix.length);

		float previousCumulativeProbability = 0f;
		float cumulativeProbability = 0f;

		for (int i = 0; i < matrix.length; i++) {
			cumulativeProbability += Math.max(0f, getRarityProbability(matrix, i, level));
			float clampedCumulativeProbability = Math.min(1f, cumulativeProbability);
			tmpAvailableRarityProbabilities[i] = Math.max(0f, clampedCumulativeProbability - previousCumulativeProbability);
			previousCumulativeProbability = clampedCumulativeProbability;
		}

		float remainingProbability = Math.max(0f, 1f - previousCumulativeProbability);
		tmpAvailableRarityProbabilities[0] += remainingProbability;

		float totalAvailableProbability = 0f;
		for (int i = 0; i < matrix.length; i++) {
			DrawRarity rarity = DrawRarity.fromNumber(i);
			if (getFilteredDropList(rarity).isEmpty()) {
				tmpAvailableRarityProbabilities[i] = 0f;
				continue;
			}
			totalAvailableProbability += tmpAvailableRarityProbabilities[i];
		}

		if (totalAvailableProbability <= 0f) {
			return null;
		}

		float roll = random.nextFloat() * totalAvailableProbability;
		float runningTotal = 0f;

		for (int i = 0; i < matrix.length; i++) {
			float probability = tmpAvailableRarityProbabilities[i];
			if (probability <= 0f) {
				continue;
			}

			runningTotal += probability;
			if (roll <= runningTotal) {
				return DrawRarity.fromNumber(i);
			}
		}

		// Covers a roll that float rounding leaves above the final running total by taking the
		// first rarity with any probability.
		for (int i = 0; i < matrix.length; i++) {
			if (tmpAvailableRarityProbabilities[i] > 0f) {
				return DrawRarity.fromNumber(i);
			}
		}

		return null;
	}

	private void ensureRarityProbabilityCapacity(int length) {
		if (tmpAvailableRarityProbabilities.length < length) {
			tmpAvailableRarityProbabilities = new float[length];
		}
	}

	/**
	 * Clamps the level into the row: with five entries, level 7 reads index 4 and a negative level
	 * reads index 0; a null or empty row yields zero.
	 */
	private float getRarityProbability(float[][] matrix, int rarityIndex, int level) {
		if (rarityIndex < 0 || rarityIndex >= matrix.length) {
			return 0f;
		}

		float[] values = matrix[rarityIndex];
		if (values == null || values.length == 0) {
			return 0f;
		}

		int safeLevel = Math.max(0, Math.min(level, values.length - 1));
		return values[safeLevel];
	}

	/**
	 * Ignores the matrix and picks uniformly among droppable items of the given rarity, or returns
	 * null if there are none.
	 */
	public T drawFromRarity(DrawRarity rarity) {
		return drawFromPreparedDropList(getFilteredDropList(rarity));
	}

	private T drawFromPreparedDropList(Array<T> filteredDropList) {
		if (filteredDropList == null || filteredDropList.isEmpty()) {
			return null;
		}

		// Reservoir sampling over the droppable items
		T selected = null;
		int eligibleCount = 0;
		for (int i = 0; i < filteredDropList.size; i++) {
			T candidate = filteredDropList.get(i);
			if (!canDropItem(candidate)) {
				continue;
			}
			eligibleCount++;
			// The k-th eligible item replaces the choice with chance 1/k, giving each of n items
			// 1/n; re-checking canDropItem lets unfiltered lists be passed in too.
			if (random.nextInt(eligibleCount) == 0) {
				selected = candidate;
			}
		}

		return selected;
	}

	private int randomInt(int min, int max) {
		return min + random.nextInt(max - min + 1);
	}

	/**
	 * Column index into each matrix row.
	 */
	protected abstract int getMachineLevel();

	protected abstract boolean isItemOwned(T itemData);

	/**
	 * May return null or empty; both count as having no droppable items.
	 */
	protected abstract Array<T> getItemsForRarity(DrawRarity rarity);

	/**
	 * Rows are indexed by rarity number and columns by level; a null or empty matrix makes single
	 * draws return null and batches return zero.
	 */
	protected abstract float[][] getRarityMatrix();

	/**
	 * Called after each step of drawProgressive with the drawn item, which may be null.
	 */
	@FunctionalInterface
	public interface DrawStepListener<T> {
		void onStep(T drawnItem);
	}
}
