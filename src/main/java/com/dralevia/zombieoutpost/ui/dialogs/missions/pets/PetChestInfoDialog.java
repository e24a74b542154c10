/*
 * Shows details of a guaranteed pet chest: an animated Spine chest, a list of drop chances per pet
 * rarity, and an optional draw button. constructContent builds the widgets and keeps the button's
 * cell. setData then stores the chest, sets the title, skin and opening animation, and fills the
 * list with pooled rows. The draw button's click handler reads the stored chest when clicked. hide
 * returns the pooled rows to the pool and empties the list. The ChestData overload looks the
 * guaranteed chest up by name in PetsChestDialog.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions.pets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Pools;
import com.dralevia.engine.api.API;
import com.dralevia.engine.data.shop.ARewardPayload;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.SpineActor;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.ChestData;
import com.dralevia.zombieoutpost.data.missions.GuaranteedPetChestData;
import com.dralevia.zombieoutpost.game.GameLogic;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.MissionsManager;
import com.dralevia.zombieoutpost.logic.missions.PetPayload;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.GameUI;
import com.dralevia.zombieoutpost.ui.buttons.CostOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AChestInfoDialog;
import com.dralevia.zombieoutpost.ui.pages.missions.MRarity;
import com.dralevia.zombieoutpost.ui.widgets.missions.StarWidget;

public class PetChestInfoDialog extends AChestInfoDialog {


    /**
     * Chest animation; setData switches its skin to the current chest and replays the appear
     * animation.
     */
    private SpineActor spineActor;

    private CostOffsetButton drawButton;

    /**
     * Kept so setData can put the draw button back or shrink the cell to nothing.
     */
    private Cell<CostOffsetButton> buttonCell;

    public PetChestInfoDialog() {
        initDialogBorder();
    }

    @Override
    protected void constructContent(Table content) {
        spineActor = new SpineActor();
        spineActor.setSkeletonRenderer(GameUI.get().getSkeletonRenderer());
        spineActor.setFromAssetRepository("chest-pet");
        spineActor.setSpineScale(1f, 520f, 0f);

        Table chestInfoSegment = constructChestInfoSegment();

        drawButton = new CostOffsetButton(OffsetButton.Style.GREEN_PASTEL_35_30_NON_DISABLE, GameFont.STROKED_28, GameFont.BOLD_40, I18NKeys.DRAW.getKey());
        // A disabled button shows its label in the style's border colour.
        drawButton.setDisabledLabelColor(OffsetButton.Style.GREEN_PASTEL_35_30_NON_DISABLE.getEnabledBorderColor());
        drawButton.setEnabledLabelColor(Color.WHITE);
        drawButton.setNotAvailableLabelColor(Color.valueOf("#fe3f3f"));
        drawButton.getAdditionalTextLabel().format(1);
        // Sends the cost's currency to GameLogic when the player cannot pay.
        drawButton.setOnUnaffordable(() -> {
            API.get(GameLogic.class).onMissionCurrencyTransactionFailed(drawButton.getCost().getCurrency());
        });
        // Reads the data field at click time, so the draw uses the chest from the latest setData
        // call.
        drawButton.setOnClick(() -> {
            MissionsManager.Pets.drawPet(data);
        });

        content.pad(20f, 120f, 60f, 120f);
        content.add(spineActor).height(680).grow();
        content.row();
        content.add(chestInfoSegment).width(1080).spaceTop(25);
        content.row();
        // These sizes are set again in setData when the button is shown, since hiding sets them to
        // zero.
        buttonCell = content.add(drawButton).width(600).height(254).spaceTop(52);
    }

    private Table constructChestInfoSegment() {
        ILabel dropProbabilityLabel = Labels.make(GameFont.BOLD_36, Color.valueOf("#49403d"), I18NKeys.PET_DROP_PROBABILITY.getKey());
        Image drawIcon = new Image(Resources.getDrawable("ui/icons/ui-draw-pet-icon"));

        // setData fills this table with one ChestDropProbabilityRow per rarity, and each row grows
        // to the full width.
        dropProbabilityContent = new Table();

        dropProbabilityContent.defaults().growX();

        Table drawInfoTable = new Table();
        drawInfoTable.setBackground(Squircle.SQUIRCLE_35.getDrawable(Color.valueOf("#bebab7")));
        drawInfoTable.pad(30, 40, 30, 40);
        drawInfoTable.defaults().space(10);
        drawInfoTable.add(drawIcon);
        drawInfoTable.add(dropProbabilityContent).grow().spaceLeft(22);

        Table table = new Table();
        table.defaults().space(25);
        table.add(dropProbabilityLabel);
        table.row();
        table.add(drawInfoTable).grow();
        return table;
    }

    /**
     * Holds the probability rows; hide frees them back to the pool.
     */
    private Table dropProbabilityContent;
    /**
     * Chest passed to MissionsManager.Pets.drawPet by the draw button.
     */
    private GuaranteedPetChestData data;


    /**
     * One line of the list: a right-aligned chance, the amount and rarity title in the rarity's
     * colour, and that rarity's stars. Rows are created through Pools, so the class keeps a
     * no-argument constructor.
     */
    public static class ChestDropProbabilityRow extends Table {

        private final ILabel chanceLabel;
        private final ILabel rarityLabel;
        private final StarWidget starWidget;

        public ChestDropProbabilityRow() {
            chanceLabel = Labels.make(GameFont.STROKED_28);
            chanceLabel.setAlignment(Align.right);

            rarityLabel = Labels.make(GameFont.STROKED_28);
            starWidget = StarWidget.MAKE_HORIZONTAL(48);

            defaults().space(30);
            add(chanceLabel).width(180);
            add(rarityLabel);
            add(starWidget).expand().left();
        }

        /**
         * The chance is printed as given, not scaled. For example, chance 25.0 and count 2 give
         * "25.0%" and "x2 " followed by the translated title.
         */
        private void setData(float chance, int count, MRarity rarity) {
            chanceLabel.setText(chance + "%");
            CharSequence sequence = API.get(Localization.class).getTranslatedKey(rarity.getTitle());
            rarityLabel.setText("x"+ count +" " + sequence);
            rarityLabel.setColor(ColorLibrary.RarityStyle.getTextColor(rarity));
            starWidget.setStars(rarity.getStars());
        }

    }

    /**
     * With showButton false, the button is removed and its cell takes no space.
     */
    public void setData(GuaranteedPetChestData data, boolean showButton) {
        this.data = data;
        titleLabel.setText(data.getChestData().getTitle());
        spineActor.playAnimation("chest-appears", false);

        spineActor.getSkeleton().setSkin(data.getChestSkin());

        dropProbabilityContent.clearChildren();

        // Only the chest's first reward is listed, and its count is shown on every row.
        ARewardPayload firstReward = data.getChestData().getRewards().first();

        int count = firstReward.getCount();

        // If the first reward is not a PetPayload, the list stays empty.
        if(firstReward instanceof PetPayload) {
            PetPayload petPayload = (PetPayload)firstReward;
            int minRarity = petPayload.getMinRarity();
            int maxRarity = petPayload.getMaxRarity();

            float[] rarityWeights = petPayload.getRarityWeights();
            // Both ends are included, and rarityWeights is indexed by rarity number. For example,
            // min 1 and max 3 show the weights at indices 1, 2 and 3 as three rows.
            for(int i = minRarity; i <= maxRarity; i++) {
                float weight = rarityWeights[i];
                ChestDropProbabilityRow row = Pools.obtain(ChestDropProbabilityRow.class);
                dropProbabilityContent.add(row).row();
                row.setData(weight, count, MRarity.from(i));
            }
        }

        if(showButton) {
            // Sets the sizes again, because the hidden branch set size, pad and space to zero.
            buttonCell.setActor(drawButton).width(600).height(254).spaceTop(52);
            drawButton.setCost(data.getCost());
        }else {
            // With no actor and zero size, padding and spacing, the row takes no height.
            buttonCell.setActor(null).size(0).pad(0).space(0);
        }

    }

    /**
     * Same as the two-argument setData, with the draw button shown.
     */
    public void setData(GuaranteedPetChestData petChestData) {
        setData(petChestData, true);
    }

    @Override
    public void hide() {
        super.hide();

        // rows are pooled, return them before clearing
        for(Actor actor : dropProbabilityContent.getChildren()) {
            Pools.free(actor);
        }
        dropProbabilityContent.clearChildren();
    }

    @Override
    public void setData(ChestData activeChestData) {
        // The guaranteed chest is found by the chest's name in PetsChestDialog's chest data, then
        // shown with the draw button.
        PetsChestDialog dialog = DialogManager.get(PetsChestDialog.class);
        GuaranteedPetChestData guaranteedPetChestData = dialog.getChestData().get(activeChestData.getName());
        setData(guaranteedPetChestData);
    }
}
