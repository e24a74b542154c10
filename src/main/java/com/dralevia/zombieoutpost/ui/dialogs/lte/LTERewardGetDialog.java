/*
 * Shows a reward-claimed dialog for the first reward of a quest. constructContent builds a fixed
 * column: a reward slot, a name label, an empty attributes row and an OK button that hides the
 * dialog. setItemFromQuest then fills those slots through the rewardCell and specialAttributesCell
 * fields. A pet item puts an animated Spine actor into the slot and a row of rarity stars into the
 * attributes row. Any other reward puts the shared LteRewardWidget back in the slot with its icon
 * and count, and collapses the attributes row. setItemFromQuest depends on the cells and widget
 * built in constructContent.
 */
package com.dralevia.zombieoutpost.ui.dialogs.lte;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.esotericsoftware.spine.SkeletonData;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.quests.AQuest;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.data.missions.PetItemData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.AMQItem;
import com.dralevia.zombieoutpost.logic.missions.MPetItem;
import com.dralevia.zombieoutpost.logic.shop.SpecialEquipPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

public class LTERewardGetDialog extends ADialog {


    /**
     * Built once and reused, because a pet reward replaces it in rewardCell with a Spine wrapper
     * and setRegularItem has to put it back.
     */
    private LteRewardWidget rewardWidget;
    private ILabel rewardNameLabel;
    private TextOffsetButton okayButton;
    /**
     * The wildcard type lets this cell hold either the LteRewardWidget or the plain Table that
     * wraps a pet's Spine actor.
     */
    private Cell<? extends Table> rewardCell;
    /**
     * Holds the star row for pet rewards; for other rewards it is emptied and given zero height
     * and padding.
     */
    private Cell<Table> specialAttributesCell;

    @Override
    protected void constructContent(Table content) {
        // The top is rounded here and the content background has a bottom-only squircle, so the
        // two segments join into one rounded panel.
        titleSegment.setBackground(Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#ecba33")));

        // With the close button hidden, the OK button is the dismissal path wired in this dialog.
        hideCloseButton();

        okayButton = new TextOffsetButton(OffsetButton.Style.GREEN_BIG, GameFont.BOLD_36, I18NKeys.OKAY.getKey());
        okayButton.setOffset(37f);
        okayButton.setTextColorAsBackground();
        okayButton.setOnClick(this::hide);

        rewardNameLabel = Labels.make(GameFont.BOLD_28, ColorLibrary.DORADO.getColor());

        // A 200 by 163 icon slot using the blue palette factory.
        rewardWidget = LteRewardWidget.MAKE_ZOMBIEBAR(200, 163);

        content.padTop(30f).padBottom(42f);
        rewardCell = content.add(rewardWidget).expandX();
        content.row();
        content.add(rewardNameLabel).padTop(15);
        content.row();
        // Left empty here; setPetItem and setRegularItem fill it or collapse it on each call.
        specialAttributesCell = content.add().expandX();
        content.row();
        content.add(okayButton).minWidth(500).height(200).padTop(42f);

    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        titleLabel = Labels.make(getTitleFont(), getTitleFontColor());

        titleLabel.setText(getDialogTitle());
        titleLabel.setAlignment(Align.center);
        titleLabel.setWrap(true);
        // The fixed 750 width with wrapping makes long localized titles break onto more lines
        // instead of widening the dialog.
        titleSegment.add(titleLabel).pad(50f).width(750);
    }

    @Override
    protected Table constructContentWrapper() {
        Table contentWrapper = new Table();

        contentWrapper.pad(10f);

        contentWrapper.add(titleSegment).growX().height(164f);
        contentWrapper.row();
        // Stacking puts the white background behind content, and both take all the height left
        // under the 164 px title.
        contentWrapper.stack(constructContentBackground(), content).grow();

        return contentWrapper;
    }

    @Override
    protected Drawable getDialogBackground() {
        return Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#c2951e"));
    }

    protected Table constructContentBackground() {
        Table table = new Table();
        table.setBackground(Squircle.SQUIRCLE_50_BTM.getDrawable(ColorLibrary.WHITE.getColor()));
        return table;
    }


    private void setRegularItem(AQuest inQuest) {
        AQuest quest = inQuest;
        // Only the first reward of the payload is shown; any later rewards are not displayed.
        ARewardPayload rewardPayload = (ARewardPayload) quest.getRewardPayload().getRewards().first();
        // Restores the widget, because an earlier pet reward may have swapped the wrapper into
        // this cell.
        rewardCell.setActor(rewardWidget);

        // Removing the actor and zeroing padding and height leaves no gap between the name label
        // and the OK button.
        specialAttributesCell.setActor(null).padTop(0).padBottom(0).height(0);

        int count = rewardPayload.getCount();

        Drawable drawable = rewardPayload.getIcon();
        CharSequence title = rewardPayload.getTitle();

        rewardWidget.setCount(count);
        rewardWidget.setIcon(drawable);
        rewardNameLabel.setText(title);
    }


    /**
     * A SpecialEquipPayload whose item is an MPetItem takes the pet path; every other payload,
     * including a SpecialEquipPayload holding another item type, takes the regular path.
     */
    public void setItemFromQuest(AQuest quest) {
        ARewardPayload rewardPayload = (ARewardPayload) quest.getRewardPayload().getRewards().first();
        if (rewardPayload instanceof SpecialEquipPayload) {
            AMQItem amqItem = ((SpecialEquipPayload) rewardPayload).getItem();
            if (amqItem instanceof MPetItem) {
                setPetItem((MPetItem) amqItem);
                return;
            }
        }

        // regular
        setRegularItem(quest);
    }

    private void setPetItem(MPetItem amqItem) {
        // The pet record, looked up by the item's name, supplies both the Spine prefab and the
        // title shown in the name label.
        PetItemData petData = GameData.get().getMissionGameData().getPetItemData(amqItem.getName());
        SpineActor actor = new SpineActor();
        actor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        actor.setFromAssetRepository(petData.getPrefab());
        SkeletonData skeletonData = actor.getSkeletonData();
        float skeletonWidth = skeletonData.getWidth();
        float skeletonHeight = skeletonData.getHeight();
        float size = 156;
        // Uses 156 as the size, with the skeleton's half width minus 25 as the second argument;
        // for example, a skeleton 300 wide gives 125.
        actor.setSpineScale(size, skeletonWidth / 2 - 25f, 0);
        actor.playAnimation("idle");

        Table actorWrapper = new Table();
        // The wrapper cell uses the skeleton's own bounds rather than the 156 value, so the slot
        // size follows each pet's skeleton.
        actorWrapper.add(actor).size(skeletonWidth, skeletonHeight);

        rewardCell.setActor(actorWrapper);

        Drawable drawable = Resources.getDrawable("ui/ui-mini-star", ColorLibrary.RARITY_EPIC_PASTEL.getColor());

        int stars = amqItem.getRarity().getStars();

        Table content = new Table();
        // These defaults apply to every star image: a 56 px square, 10 px left spacing and 17 px
        // bottom padding.
        content.defaults().expandX().pad(3).padBottom(17).size(56).spaceLeft(10);
        rewardNameLabel.setText(petData.getTitle());

        // Adds one star image per rarity star; zero stars leave an empty row that still takes 60
        // px.
        for (int i = 0; i < stars; i++) {
            Image image = new Image(drawable);
            image.setScaling(Scaling.fit);
            content.add(image);
        }

        // Restores the padding and the 60 px height that setRegularItem zeroes.
        specialAttributesCell.setActor(content).padTop(15).padBottom(15).height(60);
    }

    @Override
    protected Color getTitleFontColor() {
        return ColorLibrary.WHITE.getColor();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.REWARD_CLAIMED.getKey();
    }
}
