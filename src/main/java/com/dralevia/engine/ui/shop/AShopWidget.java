/*
 * A scene2d Table that stands for one shop offer. buildFromItemData copies the offer's name, cost
 * and reward payload from the item data and registers the payload with the transaction manager.
 * IAP costs register both the payload and a purchase processor under the offer's SKU, and also
 * under the custom payload SKU when one is set; other costs hand registration to the cost itself.
 * startTransaction asks the save data to perform the transaction. For non-IAP offers,
 * transactionFinished then runs from the grant callback, or from a
 * TransactionFinishForPayloadEvent that carries this widget's payload.
 */
package com.dralevia.engine.ui.shop;

import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.RewardPayload;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.events.list.AnalyticsShopOfferEvent;
import com.dralevia.engine.events.list.ShopOfferPurchased;
import com.dralevia.engine.events.list.TransactionFinishForPayloadEvent;
import com.dralevia.engine.logic.ATransactionManager;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.utils.SkuUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AShopWidget extends Table implements EventListener {

	private static final Logger log = LoggerFactory.getLogger(AShopWidget.class);
	protected Cost cost;

	/**
	 * Set only in buildFromItemData when the currency is IAP, so it is false before the build. It
	 * switches off the reward grant in startTransaction and the event handler, and switches on the
	 * analytics in customIAPProcess.
	 */
	private boolean isIAP;

	@Override
	public String getName () {
		return name;
	}

	/**
	 * Copied from the item data in buildFromItemData, so getName returns null until the widget is
	 * built.
	 */
	protected String name;

	protected RewardPayload payload;

	protected ShopOffersData.ShopItemData itemData;

	/**
	 * Null means the widget belongs to no section; isInSection tests exactly this.
	 */
	protected String sectionName;

	public Cost getCost () {
		return cost;
	}

	public ShopOffersData.ShopItemData getItemData () {
		return itemData;
	}

	public String getSectionName () {
		return sectionName;
	}

	public void setSectionName (String sectionName) {
		this.sectionName = sectionName;
	}

	/**
	 * Registering here is what lets onTransactionFinishForPayloadEvent receive events, and every
	 * subclass gets it through super().
	 */
	public AShopWidget () {
		API.<EventModule>get(EventModule.class).registerEventListener(this);
	}

	/**
	 * Must run before startTransaction or any event, because cost and payload stay null until it
	 * does.
	 */
	public void buildFromItemData (ShopOffersData.ShopItemData itemData) {
		this.itemData = itemData;
		name = itemData.getName();
		cost = itemData.getCost();
		payload = itemData.getPayload();
		payload.setSourceActor(this);

		if (cost.getCurrency() == Currency.IAP) {
			isIAP = true;

			cost.getCustomPayloadSKU();

			ATransactionManager transactionManager = API.get(ATransactionManager.class);
			// A batch is opened and closed here only if none is already open. A caller that is
			// already batching several widgets therefore keeps control of when its batch ends.
			boolean rebuild = !transactionManager.isBatchRegistering();
			if (rebuild) {
				transactionManager.beginBatchRegister();
			}

			// With a custom payload SKU the payload is keyed by both SKUs, otherwise by the SKU
			// alone; the processor registration below makes the same choice.
			if (cost.getCustomPayloadSKU() != null) {
				transactionManager.registerDynamicPayload(cost.getSku(), cost.getCustomPayloadSKU(), payload);
			} else {
				transactionManager.registerDynamicPayload(cost.getSku(), payload);
			}

			ATransactionManager.DynamicIAPProcessor iapProcessor = new ATransactionManager.DynamicIAPProcessor() {
				@Override
				public void processPurchase (int quantity) {
					customIAPProcess();
					ASaveData saveData = API.get(ASaveData.class);
					AnalyticsShopOfferEvent offerEvent = API.<EventModule>get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
					offerEvent.setOfferId(getItemData().getName());
					String sku = getItemData().getCost().getSku();
					offerEvent.setSku(sku);
					offerEvent.setSkuGroup(SkuUtils.getSkuGroup(sku));
					offerEvent.setStatus("purch");
					// The current placement is read for the event before it is reset to "iap".
					// Swapping the two lines would make every event report "iap".
					offerEvent.setPlacement(API.<ATransactionManager>get(ATransactionManager.class).getPlacement());
					API.<ATransactionManager>get(ATransactionManager.class).setPlacement("iap");
					offerEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
					API.<EventModule>get(EventModule.class).fireEvent(offerEvent);

					API.<EventModule>get(EventModule.class).quickFire(ShopOfferPurchased.class);
				}
			};

			if (cost.getCustomPayloadSKU() != null) {
				transactionManager.registerDynamicIAPProcessor(cost.getSku(), cost.getCustomPayloadSKU(), iapProcessor);
			} else {
				transactionManager.registerDynamicIAPProcessor(cost.getSku(), iapProcessor);
			}

			if (rebuild) {
				transactionManager.endBatchRegister();
			}

		} else {
			ATransactionManager transactionManager = API.<ATransactionManager>get(ATransactionManager.class);
			cost.registerPayloadsForTransactionManager(transactionManager, payload);
		}
	}

	/**
	 * Subclasses can override this hook, and processPurchase calls it first. While isIAP is set,
	 * it reports a "purch" analytics event with offer, SKU, SKU group and placement, then fires
	 * ShopOfferPurchased.
	 */
	protected void customIAPProcess () {
		if (isIAP) {
			ASaveData saveData = API.get(ASaveData.class);
			AnalyticsShopOfferEvent offerEvent = API.<EventModule>get(EventModule.class).obtainFreeEvent(AnalyticsShopOfferEvent.class);
			offerEvent.setOfferId(getItemData().getName());
			String sku = getItemData().getCost().getSku();
			offerEvent.setSku(sku);
			offerEvent.setSkuGroup(SkuUtils.getSkuGroup(sku));
			offerEvent.setStatus("purch");
			offerEvent.setPlacement(API.<ATransactionManager>get(ATransactionManager.class).getPlacement());
			API.<ATransactionManager>get(ATransactionManager.class).setPlacement("iap");
			offerEvent.setPlacementType(saveData.inLTE() ? "LTE" : "main");
			API.<EventModule>get(EventModule.class).fireEvent(offerEvent);

			API.<EventModule>get(EventModule.class).quickFire(ShopOfferPurchased.class);
		}

	}

	public boolean isInSection () {
		return sectionName != null;
	}

	public void startTransaction () {
		startTransaction(1);
	}

	/**
	 * For IAP offers the callback returns at once, because the reward is delivered through the
	 * registered processor. Otherwise the payload is granted, and transactionFinished runs when
	 * the grant calls back.
	 */
	public void startTransaction (int count) {
		API.<ASaveData>get(ASaveData.class).performTransaction(cost, "iap", "shop", new Runnable() {
			@Override
			public void run () {
				if (isIAP) {
					return;
				}

				API.<ATransactionManager>get(ATransactionManager.class).grantReward(payload, new Runnable() {
					@Override
					public void run () {
						AShopWidget.this.transactionFinished();
					}
				});
			}
		}, count);
	}

	/**
	 * This receives the end of every payload transaction. Comparing by reference keeps only this
	 * widget's own payload, and IAP widgets ignore the event entirely.
	 */
	@EventHandler
	public void onTransactionFinishForPayloadEvent (TransactionFinishForPayloadEvent event) {
		if (isIAP) {
			return;
		}

		if (payload == event.getPayload()) {
			transactionFinished();
		}
	}

	/**
	 * Empty hook, called from both the grant callback in startTransaction and the event handler.
	 */
	protected void transactionFinished () {

	}

	/**
	 * Returns the widget itself as the click target; subclasses may return an inner table instead.
	 */
	public Table getClickButton () {
		return this;
	}

	public void onClick () {

	}
}
