/*
 * Upgrade currency reward credited through the active ASM rush controller. loadFrom reads either
 * an exact amount or a "min-max" range from the element text. silentGrant rolls the range when
 * needed, scales the count by mul and hands the truncated result to the controller, while
 * grantReward only animates. makeCopy copies the amount, range, multiplier and origin fields into
 * a new payload.
 */
package com.dralevia.zombieoutpost.logic.shop;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.rush.asmrush.ASMRushController;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.entities.FlyOutCurrency;

public class UpgradeCurrencyPayload extends ARewardPayload {
	private int count;
	private int min;
	private int max;
	private boolean isExactCount;
	/**
	 * Applied only in getRealCount; loadFrom resets it to 1.
	 */
	private float mul = 1f;

	@Override
	public int getCount() {
		return count;
	}

	public void setMul(float mul) {
		this.mul = mul;
	}

	public int getMax() {
		return max;
	}

	@Override
	public void loadFrom(XmlReader.Element xmlElement) {
		super.loadFrom(xmlElement);
		mul = 1f;
		String amountText = xmlElement.getText();
		String[] amountParts = amountText.split("-");
		if (amountParts.length == 1) {
			isExactCount = true;
			count = Integer.parseInt(amountText);
			max = count;
		} else {
			min = Integer.parseInt(amountParts[0]);
			max = Integer.parseInt(amountParts[1]);
			isExactCount = false;
		}
	}

	public static UpgradeCurrencyPayload makeCopy(UpgradeCurrencyPayload payload) {
		UpgradeCurrencyPayload ucPayload = new UpgradeCurrencyPayload();
		ucPayload.count = payload.count;
		ucPayload.mul = payload.mul;
		ucPayload.min = payload.min;
		ucPayload.max = payload.max;
		ucPayload.isExactCount = payload.isExactCount;

		ucPayload.sourceActor = payload.sourceActor;
		ucPayload.origin = payload.origin;
		ucPayload.originType = payload.originType;

		return ucPayload;
	}

	/**
	 * Collapses any range into one exact value.
	 */
	public void setCount(int count) {
		this.count = count;
		this.min = count;
		this.max = count;
		isExactCount = true;
	}

	@Override
	public void silentGrant() {
		ASMRushController asmRushController = ASMRushController.get();
		// Without an active controller nothing is granted and count is not rolled.
		if (asmRushController == null) {
			return;
		}

		if (!isExactCount) {
			// MathUtils.random(int, int) includes both ends, so "5-10" yields 5 to 10.
			count = MathUtils.random(min, max);
		}

		asmRushController.addUpgradeCurrency(getRealCount(), origin, originType);
	}

	/**
	 * The cast truncates, so count 7 with mul 1.5 gives 10, not 10.5.
	 */
	public int getRealCount() {
		return (int) (count * mul);
	}

	@Override
	public Drawable getIcon() {
		return Resources.getDrawable("asm/ui-asm-uc");
	}

	@Override
	public String getTitle() {
		return "@UPGRADE_CURRENCY_NAME";
	}

	@Override
	public void grantReward(Runnable onFinish) {
		// onFinish runs before the fly-out starts, and the fly-out receives the unscaled count
		// capped at 20, so a count of 50 passes 20.
		onFinish.run();

		BigNumber amount = BigNumber.pool(count);
		if (sourceActor != null) {
			FlyOutCurrency.execute(Currency.UC, sourceActor, GameUI.getCurrencyFlyoutDestination(Currency.UC), Math.min(20, this.count), 100);
		}
		amount.free();
	}

	/**
	 * Values below 10 return 10, and two digits stay as they are. Three digits round to 50, as
	 * 149 gives 150. Four digits round to 100, as 1234 gives 1200. Other lengths round to 1000, as
	 * 12345 gives 12000.
	 */
	public static int smartRound(int value) {
		int size = String.valueOf(value).length();
		if (value < 10) return 10;
		if (size == 2) return value;

		if (size == 3) {
			return (int) (Math.round(value / 50.0) * 50);
		} else if (size == 4) {
			return (int) (Math.round(value / 100.0) * 100);
		} else {
			return (int) (Math.round(value / 1000.0) * 1000);
		}
	}

	@Override
	public String getMiniText() {
		return null;
	}
}
