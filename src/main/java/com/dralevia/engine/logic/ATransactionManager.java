/*
 * Grants in-game rewards for store purchases, restored purchases and ad rewards by looking up a
 * RewardPayload or a DynamicIAPProcessor keyed by sku, custom payload sku or ad placement.
 * Registering a payload or processor rechecks pending purchase records in the save data and
 * restarts billing processing when a matching record exists. Rechecks are skipped until core data
 * has loaded, and are queued while a batch is open and replayed when it ends. Granting applies
 * every reward silently and saves, then optionally plays each reward's visual in sequence, and
 * finally runs the callback, fires the finish event and saves again.
 */
package com.dralevia.engine.logic;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.EngineGlobal;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.debug.console.Console;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AdRewardGrantedEvent;
import com.dralevia.engine.events.list.CoreDataReadyEvent;
import com.dralevia.engine.events.list.TransactionFinishForPayloadEvent;
import com.dralevia.engine.events.list.billing.PurchaseRestoredEvent;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.platform.CommonBilling;
import com.dralevia.engine.platform.PlatformUtils;
import com.dralevia.engine.platform.billing.LocalPurchaseRecord;
import com.dralevia.engine.platform.billing.PurchaseRecords;
import lombok.AllArgsConstructor;
import lombok.Data;

import java.util.HashSet;

public abstract class ATransactionManager implements EventListener {

	/**
	 * Set only on the frame after CoreDataReadyEvent; until then recheckPurchases returns without
	 * queuing anything, so earlier registrations trigger no recheck.
	 */
	private boolean loadedUserData;
	/**
	 * Keys can be skus, custom payload skus or ad placements; putting a key again replaces its
	 * payload.
	 */
	private ObjectMap<String, RewardPayload> skuPayloadMap = new ObjectMap<>();
	/**
	 * Checked by restore and provisioning lookups, but not by the ad reward lookup.
	 */
	private HashSet<String> skuIgnoreList = new HashSet<>();

	@Deprecated
	private ObjectMap<String, String> tokenToSkuMap = new ObjectMap<>();
	/**
	 * Keyed by sku, or by the custom payload sku when the three-argument register overload is
	 * used.
	 */
	private ObjectMap<String, DynamicIAPProcessor> dynamicIAPProcessorObjectMap = new ObjectMap<>();
	private String placement = "shop";

	private boolean batchRegistering = false;

	/**
	 * Filled by recheckPurchases while a batch is open; duplicate entries are kept and each one is
	 * replayed.
	 */
	private Array<BatchRegisterItem> batchRegisterItems = new Array<>();

	public ATransactionManager () {
		EventModule eventModule = API.get(EventModule.class);
		eventModule.registerEventListener(this);
	}

	public void setPlacement (String placement) {
		this.placement = placement;
	}

	public String getPlacement () {
		return placement;
	}

	public boolean isBatchRegistering() {
		return batchRegistering;
	}

	/**
	 * Must be paired with endBatchRegister; nesting is rejected.
	 */
	public void beginBatchRegister() {
		if(batchRegistering) {
			// can't start a new batch if there is one already in progress
			throw new GdxRuntimeException("batch register already in progress");
		}
		batchRegistering = true;
	}

	public void endBatchRegister() {
		if(!batchRegistering) {
			// can't close the current batch if there isn't one in progress
			throw new GdxRuntimeException("batch register not in progress");
		}
		batchRegistering = false;

		// When the batch closes during tryToProvisionPurchase, replay is deferred to the next
		// frame, so billing processing is not restarted mid-provision; the copy is needed because
		// the live list is cleared right after this.
		if(tryingToProvision) {
			Array<BatchRegisterItem> copy = new Array<>(batchRegisterItems);
			batchRegisterItems.clear();
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run () {
					for (BatchRegisterItem toProcess : copy) {
						recheckPurchases(toProcess.sku, toProcess.customPayloadSKU);
					}
				}
			});
		} else {
			// batchRegistering is already false here, so each recheck runs instead of re-queuing.
			for (BatchRegisterItem toProcess : batchRegisterItems) {
				recheckPurchases(toProcess.sku, toProcess.customPayloadSKU);
			}
		}

		batchRegisterItems.clear();
	}

	@EventHandler
	public void onCoreDataLoaded(CoreDataReadyEvent event) {
		/*
		 * In order to process pending purchases properly, core player data needs to be loaded
		 */
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run () {
				loadedUserData = true;
			}
		});
	}

	/**
	 * Register purchase processor interface for this sku
	 * Pending purchases for this sku will be rechecked and processed
	 * @param sku
	 * @param dynamicIAPProcessor
	 */
	public void registerDynamicIAPProcessor(String sku, DynamicIAPProcessor dynamicIAPProcessor) {
		dynamicIAPProcessorObjectMap.put(sku, dynamicIAPProcessor);
		recheckPurchases(sku, null);
	}

	/**
	 * Register processor interface for custom product
	 * Pending purchases for this custom SKU will be rechecked and processed
	 * @param sku
	 * @param customPayloadSKU
	 * @param dynamicIAPProcessor
	 */
	public void registerDynamicIAPProcessor(String sku, String customPayloadSKU, DynamicIAPProcessor dynamicIAPProcessor) {
		// Stored under the custom sku only, which is the key tryToProvisionPurchase uses when a
		// record carries a custom sku.
		dynamicIAPProcessorObjectMap.put(customPayloadSKU, dynamicIAPProcessor);
		recheckPurchases(sku, customPayloadSKU);
	}

	/**
	 * Register reward payload for this sku
	 * Pending purchases for this sku will be rechecked and processed
	 * @param sku
	 * @param payload
	 */
	public void registerDynamicPayload(String sku, RewardPayload payload) {
		skuPayloadMap.put(sku, payload);
		recheckPurchases(sku, null);
	}

	/**
	 * Register payload for custom product
	 * Pending purchases for this custom SKU will be rechecked and processed
	 * @param sku
	 * @param customPayloadSKU
	 * @param payload
	 */
	public void registerDynamicPayload(String sku, String customPayloadSKU, RewardPayload payload) {
		// The payload ends up under both keys; the delegated call rechecks with a null custom sku.
		skuPayloadMap.put(customPayloadSKU, payload);
		registerDynamicPayload(sku, payload);
	}

	private void recheckPurchases(String sku, String customPayloadSKU){
		if(!loadedUserData) return;

		// Queued rather than checked; endBatchRegister replays the item.
		if(batchRegistering) {
			batchRegisterItems.add(new BatchRegisterItem(sku, customPayloadSKU));
			return;
		}

		PurchaseRecords purchaseRecords = API.get(ASaveData.class).get().getPurchaseRecords();
		// Failure state is reset and processing restarted only when a pending record matches.
		boolean recordsChanged = purchaseRecords.hasPendingPurchaseForSku(sku, customPayloadSKU);

		if (recordsChanged) {

			// Matching records in both the live and persisted pending maps get their failure reset
			// so billing retries them.
			for (ObjectMap.Entry<String, LocalPurchaseRecord> entry : purchaseRecords.getPendingPurchases()) {
				LocalPurchaseRecord localPurchaseRecord = entry.value;
				if(localPurchaseRecord.matches(sku, customPayloadSKU)) {
					localPurchaseRecord.resetFailure();
				}
			}
			for (ObjectMap.Entry<String, LocalPurchaseRecord> entry : purchaseRecords.getPersistedPendingPurchases()) {
				LocalPurchaseRecord localPurchaseRecord = entry.value;
				if(localPurchaseRecord.matches(sku, customPayloadSKU)) {
					localPurchaseRecord.resetFailure();
				}
			}
		}

		if(recordsChanged) API.get(PlatformUtils.class).Billing().startProcessing();
	}

	@EventHandler
	public void onPurchaseRestored(PurchaseRestoredEvent event) {
		String sku = event.getSku();
		// Restores re-grant the registered payload with visuals decided by the payload's silent
		// flag.
		if(skuPayloadMap.containsKey(sku) && !skuIgnoreList.contains(sku)) {
			RewardPayload payload = skuPayloadMap.get(sku);

			grantReward(payload, null);
		}
	}

	@EventHandler
	public void onAdRewardGrantedEvent(AdRewardGrantedEvent event) {
		String placement = event.getPlacement();
		// The ad placement name serves as the lookup key into the same payload map.
		if(skuPayloadMap.containsKey(placement)) {
			RewardPayload payload = skuPayloadMap.get(placement);

			this.grantReward(payload, null);
		}
	}

	public void register(String sku, RewardPayload payload) {
		skuPayloadMap.put(sku, payload);
	}

	public void grantReward(RewardPayload payload, Runnable onFinish) {
		// Visuals are skipped when the payload is marked silent.
		grantReward(payload, onFinish, payload.isSilent());
	}

	/**
	 * The last flag has no effect here.
	 */
	public void grantReward (RewardPayload payload, Runnable onFinish, boolean skipVisuals, boolean userInterventionIfNeed) {
		grantReward(payload, onFinish, skipVisuals);
	}

	public void grantReward (RewardPayload payload, Runnable onFinish, boolean skipVisuals) {
		// Rewards are applied and saved before any visual, so state is kept even if the visual
		// chain never completes.
		Array<ARewardPayload> rewards = silentGrantRewards(payload);
		API.get(ASaveData.class).save();

		Runnable doFinish = () -> {
			if(onFinish != null) onFinish.run();

			fireTransactionFinishForPayload(payload);

			API.get(ASaveData.class).save();

		};

		if(skipVisuals) {
			doFinish.run();
		} else {
			visuallyGrantRewards(rewards, doFinish);
		}

	}

	protected void fireTransactionFinishForPayload (RewardPayload payload) {
		TransactionFinishForPayloadEvent.fire(payload);
	}

	protected Array<ARewardPayload> silentGrantRewards (RewardPayload payload) {
		Array<ARewardPayload> rewards = new Array<>();
		// Copied because visuallyGrantRewards removes entries from this list as it goes.
		rewards.addAll(payload.getRewards());

		for(ARewardPayload reward: rewards) {
			reward.silentGrant(payload.isRestore());
		}

		API.get(ASaveData.class).save();
		return rewards;
	}

	protected void visuallyGrantRewards (final Array<ARewardPayload> rewards, final Runnable onFinish) {
		// Each reward's callback starts the next one; with [a, b], a plays, its callback plays b,
		// and b's callback runs onFinish once. If a reward never calls back, the chain stops
		// there.
		if(!rewards.isEmpty()) {
			ARewardPayload reward = rewards.first();
			rewards.removeIndex(0);
			reward.grantReward(new Runnable() {
				@Override
				public void run () {
					visuallyGrantRewards(rewards, onFinish);
				}
			});
		} else {
			if(onFinish != null) onFinish.run();
		}
	}

	public void addIgnoreList (String sku) {
		skuIgnoreList.add(sku);
	}

	/**
	 * True only while tryToProvisionPurchase runs; each return resets it, and endBatchRegister
	 * reads it.
	 */
	boolean tryingToProvision = false;
	public boolean tryToProvisionPurchase(String orderId, LocalPurchaseRecord localPurchaseRecord) {
		tryingToProvision = true;
		// A custom sku on the record overrides the sku from the payload data.
		String productId = localPurchaseRecord.getToSendPayload().getData().getData().getSku();
		String customSKUProduct = localPurchaseRecord.getCustomSKUProduct();

		if(customSKUProduct != null) {
			productId = customSKUProduct;
		}

		if (EngineGlobal.isDebugMode()) {
			try {
				CommonBilling commonBilling = (CommonBilling) API.get(PlatformUtils.class).Billing();
				// In debug mode a test-fail flag makes provisioning report failure without
				// granting anything.
				if (commonBilling.isTestFail()) {
					throw new GdxRuntimeException("Test fail");
				}
			} catch (Exception e) {
				tryingToProvision = false;
				return false;
			}
		}

		int estimatedCount = localPurchaseRecord.getCount();

		boolean atLeastOnePurchaseProvisioned = false;
		if(skuPayloadMap.containsKey(productId) && !skuIgnoreList.contains(productId)) {
			RewardPayload base = skuPayloadMap.get(productId);
			// For a count of 3, the base rewards are appended twice more to the new payload's
			// list, so each unit of the purchase is granted.
			RewardPayload payload = new RewardPayload(base);
			Array<ARewardPayload> rewards = payload.getRewards();

			for(int i =0; i< estimatedCount-1; i++) {
				rewards.addAll(base.getRewards());
			}

			if (EngineGlobal.isDebugMode()) Console.addMessage("Granting payload for sku " + productId + " with count " + estimatedCount);
			try {
				LocalPurchaseRecord.PurchaseType purchaseType = localPurchaseRecord.getPurchaseType();
				String originType = payload.getOriginType();
				// Diamond purchases are granted with origin type "currency", then the previous
				// origin type is put back.
				if(purchaseType == LocalPurchaseRecord.PurchaseType.DIAMOND) {
					// map diamond to currency
					payload.setOriginType("currency");
				}
				// Returns once silent granting is done; visuals may still be playing when true is
				// returned.
				grantReward(payload, null);
				payload.setOriginType(originType);

				atLeastOnePurchaseProvisioned = true;
			} catch (Exception e) {
				// Any exception is reported as non-fatal and the purchase counts as not
				// provisioned.
				API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
				tryingToProvision = false;
				return false;
			}

		}

		// A product can have both a payload and a processor; both run, and either one marks
		// success.
		if (dynamicIAPProcessorObjectMap.containsKey(productId)) {
			DynamicIAPProcessor dynamicIAPProcessor = dynamicIAPProcessorObjectMap.get(productId);
			try {
				dynamicIAPProcessor.processPurchase(estimatedCount);
				atLeastOnePurchaseProvisioned = true;
			} catch (Exception e) {
				API.get(PlatformUtils.class).Firebase().recordNonFatal(e, true);
				tryingToProvision = false;
				return false;
			}

		}
		// False when neither a payload nor a processor matched the product id.
		if(atLeastOnePurchaseProvisioned) {
			tryingToProvision = false;
			return true;
		} else {
			System.out.println("Not found anything to give for sku " + productId);
			tryingToProvision = false;
			return false;
		}
	}

	/**
	 * Receives the purchase count from the record and is expected to apply that many units.
	 */
	public interface DynamicIAPProcessor {
		public void processPurchase(int count);
	}

	/**
	 * One deferred recheck request; customPayloadSKU may be null.
	 */
	@Data
	@AllArgsConstructor
	static class BatchRegisterItem {
		String sku;
		String customPayloadSKU;
	}
}
