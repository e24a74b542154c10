/*
 * Shows one military gear skin: its picture, title, slot icon and one owned-effect row whose
 * percentage comes from the fight balance for the skin's tier. The static show method fetches the
 * dialog from DialogManager, fills it through setData and then shows it, so the content appears
 * already filled. setData forwards to the SkinInfoComponent built in constructContent, so content
 * must be constructed before data is set. When the skin belongs to a skin group, getExtraContent
 * fills a lazily created SkinExtraContent panel with that group. That panel's button opens
 * SkinGroupPreviewDialog for the group. constructLayout reserves an empty row under the content,
 * sized to the content width, which is handed to the item-origin attachment handler.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.Value;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinData;
import com.dralevia.zombieoutpost.data.MilitaryGearSkinGroupData;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.IItemOriginAttachmentDialogHandler;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.InfoListBlock;
import com.dralevia.zombieoutpost.ui.widgets.ItemOriginDialogAttachment;
import com.dralevia.zombieoutpost.ui.widgets.containers.MilitaryGearSkinContainer;
import com.dralevia.zombieoutpost.ui.widgets.extracontent.ExtraContentWidget;

public class SkinInfoDialog extends AUniversalDialog implements IItemOriginAttachmentDialogHandler {

    /**
     * Assigned in constructContent; setData forwards each skin to it.
     */
    private SkinInfoComponent gearInfoComponent;

    /**
     * The last skin given to setData; getExtraContent looks up the skin group by this skin's name.
     */
    private MilitaryGearSkinData skinData;

    /**
     * Empty cell added in constructLayout below the content; its width is recomputed from the
     * content width on every layout.
     */
    private Cell<ItemOriginDialogAttachment.Widget> itemOriginAttachmentReservedCell;

    public MilitaryGearSkinData getSkinData() {
        return skinData;
    }

    @Override
    public Cell<ItemOriginDialogAttachment.Widget> getItemOriginAttachmentReservedCell() {
        return itemOriginAttachmentReservedCell;
    }

    public SkinInfoDialog() {
        makeTitleFancy();
    }

    @Override
    protected void constructContent(Table segment) {
        gearInfoComponent = new SkinInfoComponent();

        segment.defaults().growX();
        // The fixed 1160 x 327 size plus 60 padding on each side makes the cell 1280 wide; the
        // vertical padding is 94 above and 88 below.
        segment.add(gearInfoComponent).size(1160, 327).pad(94, 60, 88, 60);
    }

    public static SkinInfoDialog show(MilitaryGearSkinData skinData) {
        SkinInfoDialog dialog = DialogManager.get(SkinInfoDialog.class);
        dialog.setData(skinData);
        DialogManager.show(SkinInfoDialog.class);
        return dialog;
    }

    public void setData(MilitaryGearSkinData gearSkinData) {
        // Kept so that getExtraContent can later find the group this skin belongs to.
        this.skinData = gearSkinData;
        gearInfoComponent.setData(gearSkinData);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SKIN_INFO.getKey();
    }

    /**
     * Panel describing the skin group (set) a skin belongs to, with a "part of skinset" badge on
     * its corner and a button that opens the group preview.
     */
    public static class SkinExtraContent extends ExtraContentWidget {

        private ILabel setInfoLabel, setNameLabel;

        private final Image setImage = new Image();

        /**
         * Despite the name this holds the group, not a single skin; the open button reads it at
         * click time, so it always previews the group from the latest setData.
         */
        private MilitaryGearSkinGroupData skinData;

        public SkinExtraContent() {
            setImage.setScaling(Scaling.fit);


            Table setImageContainer = new Table();
            // Negative padding lets the set image overflow its cell by 135 above, 65 on each side
            // and 95 below, so it looks larger than the space it takes in the row.
            setImageContainer.add(setImage).grow().pad(-135, -65, -95, -65);

            Table segment = constructBadge();

            Table badgeContainer = new Table();
            badgeContainer.setFillParent(true);

            // The badge is pinned to the top-right corner and shifted 20 up and 48 right, past the
            // panel edge.
            badgeContainer.add(segment).width(345).expand().right().top().padTop(-20).padRight(-48);

            Table descriptionSegment = constructDescriptionSegment();

            IconOffsetButton openButton = new IconOffsetButton(OffsetButton.Style.WHITE_GRAY_30_9, "ui-gear-skin-icon-skinset");
            openButton.setOnClick(() -> {
                DialogManager.get(SkinGroupPreviewDialog.class).setData(skinData);
                DialogManager.show(SkinGroupPreviewDialog.class);
            });

            Table mainContainer = new Table();
            mainContainer.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
            mainContainer.add(setImageContainer).growY().padLeft(24);
            mainContainer.add(descriptionSegment).grow().spaceLeft(50);
            mainContainer.add(openButton).expandY().bottom().padBottom(23).padRight(22).size(105);

            // The outer white squircle shows as a 55-wide frame left and right and 38 above and
            // below, around the tan main container.
            setBackground(Squircle.SQUIRCLE_90.getDrawable(ColorLibrary.WHITE.getColor()));

            add(mainContainer).width(1160).pad(38, 55, 38, 55);
            // Border and badge are added as free actors after the layout cell, so they are drawn
            // over the main container; the border ignores touches so clicks reach the content
            // beneath.
            addActor(constructBorder());
            addActor(badgeContainer);
        }

        private Table constructDescriptionSegment() {
            setNameLabel = Labels.make(GameFont.STROKED_32, Color.WHITE);
            setNameLabel.setWrap(true);

            setInfoLabel = Labels.make(GameFont.BOLD_22, Color.valueOf("#49403d"));
            setInfoLabel.setWrap(true);

            Table setDescriptionSegment = new Table();
            setDescriptionSegment.add(setNameLabel).padTop(10).left().width(700);
            setDescriptionSegment.row();

            setDescriptionSegment.add(setInfoLabel).width(700).minWidth(250).left().padBottom(25);
            setDescriptionSegment.row();
            return setDescriptionSegment;
        }

        private Table constructBadge() {
            final ILabel label = Labels.make(GameFont.STROKED_20, ColorLibrary.WHITE.getColor(), I18NKeys.PART_OF_SKINSET.getKey());
            Table table = new Table();
            table.setBackground(Resources.getDrawable("ui-dialog-panel-badge-right"));
            table.add(label).padBottom(35);
            return table;
        }

        private Table constructBorder() {
            Image border = new Image(Squircle.SQUIRCLE_90_BORDER.getDrawable(Color.valueOf("#2d1d1a")));
            Table borderContainer = new Table();
            borderContainer.setFillParent(true);
            borderContainer.setTouchable(Touchable.disabled);
            borderContainer.add(border).grow();
            // Negative padding of -3 makes the border extend 3 units beyond each edge of the
            // panel.
            borderContainer.pad(-3);
            return borderContainer;
        }

        /**
         * Needs the labels built in the constructor; replaces title, description and icon for the
         * given group.
         */
        public void setData(MilitaryGearSkinGroupData skinData) {
            this.skinData = skinData;
            setNameLabel.setText(skinData.getTitle());
            setInfoLabel.setText(skinData.getDescription());
            setImage.setDrawable(skinData.getIcon());
        }
    }

    /**
     * Card showing the skin preview on the left and, on the right, its title with a slot icon
     * above a list of owned effects.
     */
    public static class SkinInfoComponent extends Table  {

        private final MilitaryGearSkinContainer skinContainer;

        private final ILabel titleLabel;

        private final Image slotIcon = new Image();

        /**
         * Rows are pooled BoostInfoLabelContainer widgets created through the factory passed in
         * the constructor.
         */
        private final InfoListBlock<BoostInfoLabelContainer> ownedEffectsBlock;

        public MilitaryGearSkinContainer getSkinContainer() {
            return skinContainer;
        }

        public SkinInfoComponent() {
            skinContainer = new MilitaryGearSkinContainer();
            titleLabel = Labels.make(GameFont.STROKED_28, Color.WHITE);
            slotIcon.setScaling(Scaling.fit);

            Table slotIconContainer = new Table();
            slotIconContainer.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#e7d6cc")));
            slotIconContainer.add(slotIcon).pad(15);

            Table titleRow = new Table();
            titleRow.add(titleLabel).growX().left().padRight(10);
            titleRow.add(slotIconContainer).size(103).padBottom(15);

            ownedEffectsBlock = new InfoListBlock<>(I18NKeys.OWNED_EFFECT.getKey(), BoostInfoLabelContainer::new, 90f);
            ownedEffectsBlock.setRowsBackgroundColor(Color.valueOf("#e7d6cc"), Color.valueOf("#e7d6cc"));

            Table mainContentArea = new Table();
            mainContentArea.add(titleRow).padBottom(20).growX();
            mainContentArea.row();
            // expandY with bottom keeps the effects list at the bottom of the area, below the
            // title row.
            mainContentArea.add(ownedEffectsBlock).growX().expandY().bottom();


            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
            add(skinContainer).size(265, 270).padRight(26);
            add(mainContentArea).width(800).expandY();
        }

        /**
         * Updates every part of the card for the given skin; the effects list is rebuilt from
         * scratch each call.
         */
        public void setData(MilitaryGearSkinData gearSkinDataModel) {
            skinContainer.setData(gearSkinDataModel);
            titleLabel.setText(gearSkinDataModel.getTitle());
            slotIcon.setDrawable(gearSkinDataModel.getMilitarySlot().getIcon(Color.valueOf("#6b5c52")));

            // Frees the rows of the previous skin so that the list holds just the one row added
            // below.
            ownedEffectsBlock.freeRows();

            float effect = GameData.get().getFightBalance().getSkinPartEffectByTier(gearSkinDataModel.getTier());
            // The balance value is a fraction; for example an effect of 0.05 becomes 5.0 before it
            // is shown.
            float percentage = 100f * effect;

            ownedEffectsBlock.addRow().setData(percentage);
        }


        /**
         * One effects row: a wrapped, left-aligned label built from the attack/defense/HP bonus
         * text key.
         */
        public static class BoostInfoLabelContainer extends Table {

            private final ILabel descriptionLabel;

            public BoostInfoLabelContainer() {
                descriptionLabel = Labels.make(GameFont.STROKED_28, Color.WHITE, I18NKeys.ATK_DEF_HP_BONUS_X.getKey());
                descriptionLabel.setWrap(true);
                descriptionLabel.setAlignment(Align.left);

                add(descriptionLabel).pad(10, 20, 10, 20).grow().left();
            }

            public void setData(float amount) {
                // Passes the amount to the label's format, which applies it to the text key set in
                // the constructor.
                descriptionLabel.format(amount);
            }

            static {
                // Registers a factory for this class in the shared widget pool when the class is
                // first initialised.
                Pooling.WIDGET_POOL.addPool(BoostInfoLabelContainer::new, BoostInfoLabelContainer.class);
            }
        }

    }

    @Override
    public void applyChangesToAttachmentWidget(ItemOriginDialogAttachment.Widget widget) {
        // Adds nothing; it only calls the interface's default implementation.
        IItemOriginAttachmentDialogHandler.super.applyChangesToAttachmentWidget(widget);
    }

    @Override
    protected ExtraContentWidget getExtraContent() {
        // A null group means the skin is not part of any set, so no extra content is returned.
        MilitaryGearSkinGroupData skinGroupData = GameData.get().getMilitaryGearSkinGroupBySkin(skinData.getName());
        if (skinGroupData == null) {
            return null;
        }

        // Created once and reused; later calls only refill it with the current group.
        if (extraContent == null) {
            extraContent = new SkinExtraContent();
        }

        extraContent.setData(skinGroupData);
        return extraContent;
    }

    @Override
    protected void constructLayout() {
        super.constructLayout();

        // Starts a new row after the base layout so the reserved cell sits below the existing
        // content.
        row();
        itemOriginAttachmentReservedCell = add().spaceTop(25f).width(new Value() {
            @Override
            public float get(Actor context) {
                // Evaluated at layout time, so the reserved cell follows the content's current
                // width rather than its width at construction.
                return content.getWidth();
            }
        });
    }

    /**
     * Lazily created by getExtraContent and shared across all later skins.
     */
    private SkinExtraContent extraContent;
}
