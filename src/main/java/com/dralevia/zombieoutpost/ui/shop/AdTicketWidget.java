/*
 * Ad ticket pack entry built on the currency widget. It shows the first reward's count after an
 * "x", so a count of 5 reads "x5", and formats the title with the titleFormat metadata text. It
 * also pads the reward image smaller, and pressing the image shows the same toast as the ad
 * section banner.
 */
package com.dralevia.zombieoutpost.ui.shop;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.dralevia.engine.data.shop.ShopOffersData;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ToastSystem;

public class AdTicketWidget extends ACurrencyAndVouchersShopWidget {
	@Override
	public void buildFromItemData(ShopOffersData.ShopItemData itemData) {
		super.buildFromItemData(itemData);

		countLabel.setText("x" + itemData.getPayload().getRewards().first().getCount());
		titleLabel.format(itemData.getMetaXml().getChildByName("titleFormat").getText());

		rewardImageWrapperCell.fill(false, false);
		rewardImageWrapperCell.pad(35, 75, 75, 75);
	}

	@Override
	protected String getTitle() {
		return I18NKeys.PACK_N.getKey();
	}

	@Override
	protected Actor constructRewardImageWrapper() {
		PressableTable wrapper = new PressableTable();
		wrapper.add(rewardImage).grow();

		wrapper.setOnClick(() -> {
			ToastSystem.getInstance().showToast(rewardImage, I18NKeys.USE_AD_TICKETS_INSTEAD.getKey(), 500, GameFont.BOLD_24, Color.valueOf("#454545"));

		});

		return wrapper;
	}
}
