/*
 * Shows an obtained military gear skin. The layout is a clickable skin tile, a column with a tier
 * label and tier icon above the skin title, and the date on the right. The skin name in the
 * message is looked up in GameData's skin map. That lookup drives the tile, the tier icon and the
 * title text, and a click opens the skin info dialog for the same skin.
 */
package com.dralevia.zombieoutpost.ui.communication.chat.widgets.messagebox.activity;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.chat.ChatClient;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.zombieoutpost.communication.chat.achivement.event.ActivitySkinObtainMessageDataModel;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.dialogs.missions.SkinInfoDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;

public class ActivitySkinObtainMessageBox
        extends ActivityMessageBox<ActivitySkinObtainMessageDataModel> {

    /**
     * Created in constructSkinSegment during build; setData fills it with the skin title.
     */
    private ILabel skinLabel;
    private MilitaryGearSkinContainer skinWidget;
    private Image tierImage;

    /**
     * This layout does not add userNameInfoWrapper, so the base info label is not shown in this
     * box.
     */
    @Override
    protected void build(BorderedTable bubble) {
        skinWidget = new MilitaryGearSkinContainer();

        Table constructSkinSegment = constructSkinSegment();

        // this.bubble and the parameter are the same table, because the base constructor passes
        // its own bubble to build.
        this.bubble.add(skinWidget).size(180);
        this.bubble.add(constructSkinSegment).spaceLeft(20f);
        // expand with right and bottom pins the date to the lower right corner of the remaining
        // space.
        this.bubble.add(sentDateLabel).expand().right().bottom().minWidth(150).padRight(25);

        // Uses the model bound when the click happens and does nothing if no model is bound or the
        // skin name is not in the skin map.
        skinWidget.setOnClick(()->{
            if (model == null) return;
            String skinName = model.getSkinName();
            MilitaryGearSkinData data = GameData.get().getMilitaryGearSkinsMap().get(skinName);
            if (data == null) return;
            SkinInfoDialog.show(data);
        });
    }

    /**
     * Builds a two-row column: the fixed obtained-tier text with a 50-unit tier icon on the first
     * row, and the skin title on the second, both left-aligned.
     */
    private Table constructSkinSegment() {
        ILabel tierLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#707070"), I18NKeys.OBTAINED_TIER.getKey());
        skinLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#707070"));

        tierImage = new Image();
        tierImage.setScaling(Scaling.fit);

        Table tierTable = new Table();
        tierTable.defaults().spaceLeft(10);
        tierTable.add(tierLabel);
        tierTable.add(tierImage).size(50);

        Table table = new Table();
        table.defaults().expandX().left();
        table.add(tierTable);
        table.row();
        // expandY with top keeps the title just under the tier row and gives any spare height
        // below it.
        table.add(skinLabel).expandY().top();

        return table;
    }


    @Override
    public void setData(ActivitySkinObtainMessageDataModel messageData, ChatClient.MessageData data) {
        super.setData(messageData, data);

        String skinName = messageData.getSkinName();
        // The same skin-map lookup as the click handler; its result supplies the tile data, the
        // tier icon and the title.
        MilitaryGearSkinData skinData = GameData.get().getMilitaryGearSkinsMap().get(skinName);
        skinWidget.setData(skinData);
        tierImage.setDrawable(skinData.getTier().getIcon());
        skinLabel.setText(skinData.getTitle());
    }

}
