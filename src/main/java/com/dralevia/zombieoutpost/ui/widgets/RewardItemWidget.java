/*
 * A square reward tile, 262 by 262 when built through MAKE, with an icon filling it and an "xN"
 * count overlaid in the bottom-right corner. setReward picks the icon by payload type. Gems,
 * chests, undecided boosters, three custom currencies and the contents of special battle pass
 * payloads each get dedicated bordered art, and every other payload uses its mini drawable. It
 * then writes the count text. The constructor is private, so MAKE is the only way to create a tile
 * and it fixes the size.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.shop.CharacterPayload;
import com.dralevia.zombieoutpost.logic.shop.ChestPayload;
import com.dralevia.zombieoutpost.logic.shop.CurrencyPayload;
import com.dralevia.zombieoutpost.logic.shop.HCPayload;
import com.dralevia.zombieoutpost.logic.shop.SpecialBattlePassPayload;
import com.dralevia.zombieoutpost.logic.shop.UndecidedItemPayload;
import com.dralevia.zombieoutpost.ui.UIUtils;

public class RewardItemWidget extends Table {

    private final Image icon;

    private final Label countLabel;

    private RewardItemWidget(Color color) {
        // The toast background is tinted with the colour given to MAKE.
        this.setBackground(Resources.getDrawable("ui-toast-bg", color));

        final Table iconTable = new Table();
        this.icon = new Image();
        this.icon.setScaling(Scaling.fit);
        iconTable.add(this.icon).pad(25f).grow();

        final Table countTable = new Table();
        this.countLabel = Labels.make(GameFont.STROKED_32);
        countTable.add(this.countLabel).expand().bottom().right().padRight(10).padBottom(10);

        // The stack puts the count table over the icon table, so the count sits on top of the
        // icon's corner.
        this.stack(iconTable, countTable).grow();
    }

    public void setReward(ARewardPayload reward) {
        setIconFromReward(reward);
        setCount(reward.getCountText());
    }

    public void setIconFromReward(ARewardPayload payload) {
        // The first matching instanceof check wins; any unmatched payload falls back to its mini
        // drawable.
        if (payload instanceof HCPayload) {
            initIconForHCPayload((HCPayload) payload);

        } else if (payload instanceof ChestPayload) {
            initIconForChest((ChestPayload) payload);

        } else if (payload instanceof UndecidedItemPayload) {
            initIconForUndecidedItemPayload((UndecidedItemPayload) payload);

        } else if (payload instanceof CurrencyPayload) {
            initIconForMissionCurrencyPayload((CurrencyPayload) payload);

        } else if (payload instanceof SpecialBattlePassPayload) {
            initIconForSpecialCharacterPayload((SpecialBattlePassPayload) payload);
        } else {
            icon.setDrawable(payload.getMiniDrawable());
        }
    }

    public void setCount(CharSequence text) {
        // Prefixes the given text, so "3" becomes "x3".
        countLabel.setText("x" + text);
    }

    public static RewardItemWidget MAKE(Color suiColor) {
        final RewardItemWidget rewardItemWidget = new RewardItemWidget(suiColor);
        rewardItemWidget.setSize(262f, 262f);
        return rewardItemWidget;
    }

    private void initIconForHCPayload(HCPayload payload) {
        // Uses the same gem art whatever the payload holds.
        Drawable gemDrawable = Resources.getDrawable("ui-bordered-gem-icon");
        this.icon.setDrawable(gemDrawable);
    }

    private void initIconForChest(ChestPayload payload) {
        this.icon.setDrawable(UIUtils.getBorderedDrawable(payload));
    }

    private void initIconForUndecidedItemPayload(UndecidedItemPayload payload) {
        // Only the first key of the collapsed items is used. collapseToItems must return at least
        // one key, since first() throws on an empty Array. The key is inserted into the resource
        // name as "ui-bordered-booster-<key>-icon".
        String itemText = payload.collapseToItems().keys().toArray().first();

        Drawable drawable = Resources.getDrawable("ui-bordered-booster-" + itemText + "-icon");
        icon.setDrawable(drawable);
    }

    private void initIconForMissionCurrencyPayload(CurrencyPayload missionCurrencyPayload) {
        ICurrency currencyType = missionCurrencyPayload.getType();

        Drawable drawable;
        // Only these three currencies have bordered art; any other currency type falls back to the
        // payload's mini drawable.
        if (currencyType.equals(CustomCurrency.LOOT_SHOVEL)) {
            drawable = Resources.getDrawable("ui-bordered-shovel-icon");
        } else if (currencyType.equals(CustomCurrency.TACTICAL_VOUCHER)) {
            drawable = Resources.getDrawable("ui-bordered-tactical-voucher-icon");

        } else if (currencyType.equals(CustomCurrency.PET_VOUCHER)) {
            drawable = Resources.getDrawable("ui-bordered-pet-voucher-icon");
        } else {
            drawable = missionCurrencyPayload.getMiniDrawable();
        }

        this.icon.setDrawable(drawable);
    }

    private void initIconForCharacter(CharacterPayload missionCurrencyPayload) {
        this.icon.setDrawable(missionCurrencyPayload.getMiniDrawable());
    }

    private void initIconForSpecialCharacterPayload(SpecialBattlePassPayload payload) {
        ARewardPayload inner = payload.getPayload();
        // These are two separate checks. If the inner payload is neither a chest nor a character,
        // the icon keeps whatever drawable it had before.
        if (inner instanceof ChestPayload) {
            initIconForChest((ChestPayload) inner);
        }
        if (inner instanceof CharacterPayload) {
            initIconForCharacter((CharacterPayload) inner);
        }
    }
}
