/*
 * Dialog that lets the player edit a clan flag's background, emblem icon and emblem color while a
 * live preview updates. constructContent must run before setData or any apply method, because it
 * creates the icon slot map, the preview widget and both selection widgets. Each selection
 * callback writes its id into the dialog's own ClanFlagData and redraws the preview from it.
 * setData seeds that data and the widgets' highlighted choices from an existing flag. The change
 * button hands the edited data to the registered listener and closes the dialog.
 */
package com.dralevia.zombieoutpost.clans.dialogs.change;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.clans.ClanFlagData;
import com.dralevia.zombieoutpost.clans.ClanFlagIconColorOptionData;
import com.dralevia.zombieoutpost.clans.ClanFlagIconOptionData;
import com.dralevia.zombieoutpost.clans.ClanFlagOptionData;
import com.dralevia.zombieoutpost.clans.dialogs.ClanFlagBackgroundSelectionWidget;
import com.dralevia.zombieoutpost.clans.dialogs.ClanFlagIconColorSelectionWidget;
import com.dralevia.zombieoutpost.clans.dialogs.list.ClanFlagWidget;
import com.dralevia.zombieoutpost.clans.pages.OwnClanPageHeaderBackground;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.BorderedTable;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ClanFlagChangeDialog extends AUniversalDialog {

    /**
     * Working flag data owned by the dialog. Every selection writes into it, and it is the object
     * passed to the change listener.
     */
    private final ClanFlagData clanFlagData;

    /**
     * Currently chosen ids for background, emblem color and emblem. selectedIcon also tells which
     * icon slot to deselect on the next pick.
     */
    private String selectedFlag;
    private String selectedIconColor;
    private String selectedIcon;

    /**
     * Maps an emblem id to its slot, so selection by id can find and highlight the right slot. It
     * is filled in constructIconsContainer.
     */
    private ObjectMap<String, ClanFlagIconWidgetSlot> icons;
    private ClanFlagWidget clanFlagWidget;

    private ClanFlagBackgroundSelectionWidget clanFlagBackgroundSelectionWidget;
    private ClanFlagIconColorSelectionWidget clanFlagIconColorSelectionWidget;

    /**
     * Set through setClanFlagChangeRequestListener. While it is null, the change button does
     * nothing.
     */
    private ClanFlagChangeRequestListener requestListener;

    public ClanFlagChangeDialog() {
        this.clanFlagData = new ClanFlagData();
    }

    @Override
    public void constructContent(Table content) {
        BorderedTable previewSelector = constructPreviewSegment();

        Table flagSelector = constructFlagsSegment();

        Table iconSelector = constructIconsSegment();

        JuicyTextButton joinButton = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_55_20, GameFont.STROKED_32, I18NKeys.CHANGE.getKey());

        // Without a listener the click returns early and the dialog stays open. With one, the
        // listener receives clanFlagData before hide is called.
        joinButton.setOnClick(() -> {

            if (requestListener == null) return;

            requestListener.onClanFlagChangeRequest(clanFlagData);
            hide();
        });

        Squircle squircle = Squircle.SQUIRCLE_90_BOTTOM;
        final Drawable secondarySegmentDrawable = squircle.getDrawable(Color.valueOf("#c9b9ad"));

        Table actionSegmentTable = new Table();
        actionSegmentTable.setBackground(secondarySegmentDrawable);
        actionSegmentTable.add(joinButton).size(460, 208f);

        // Stacks preview, banner color picker, emblem picker and the action bar vertically, with
        // 30 pixels between rows.
        content.defaults().space(30f);
        content.add(previewSelector).size(1230f, 433f).pad(60f, 45f, 0f, 45f);
        content.row();
        content.add(flagSelector).expandX().left().padLeft(80f);
        content.row();
        content.add(iconSelector).growX().pad(0f, 45f, 0f, 45f);
        content.row();
        content.add(actionSegmentTable).growX().height(324f);

    }

    private BorderedTable constructPreviewSegment() {

        // The decoration layers fill the preview table behind the flag widget. They are added as a
        // plain actor rather than a cell, so they do not take part in the table's cell layout.
        Table flagPreviewTableDecorations = constructPreviewSegmentDecorations();

        flagPreviewTableDecorations.setFillParent(true);

        clanFlagWidget = new ClanFlagWidget();

        BorderedTable flagPreviewTable = new BorderedTable();

        // Touch is disabled so the preview is display-only and cannot take input.
        flagPreviewTable.setTouchable(Touchable.disabled);
        Squircle squircleBorder = Squircle.SQUIRCLE_50;
        // As the code stands, SQUIRCLE_50 supplies the background and SQUIRCLE_50_BORDER supplies
        // the border, whatever the local variable names suggest.
        final Drawable backgroundDrawable = squircleBorder.getDrawable(Color.valueOf("#5c7070"));
        Squircle squircleFill = Squircle.SQUIRCLE_50_BORDER;
        final Drawable borderDrawable = squircleFill.getDrawable(Color.valueOf("#2d1d1a"));
        flagPreviewTable.set(backgroundDrawable, borderDrawable);

        flagPreviewTable.addActor(flagPreviewTableDecorations);

        flagPreviewTable.add(clanFlagWidget).size(400f, 408f);

        return flagPreviewTable;
    }

    private Table constructPreviewSegmentDecorations() {
        // The header background fills headerTable but does not clip itself. headerTable clips
        // instead, inside its 15-pixel padding, which keeps the header art within the preview's
        // inner area.
        OwnClanPageHeaderBackground headerBackground = new OwnClanPageHeaderBackground();
        headerBackground.setFillParent(true);
        headerBackground.clip(false);

        Table headerTable = new Table();
        headerTable.setFillParent(true);
        headerTable.setClip(true);
        headerTable.pad(15f);
        headerTable.addActor(headerBackground);

        // The top half uses a fully transparent color (alpha 00) and the bottom half a faint dark
        // tint (alpha 20). Each image grows to half of topBottomTable's height.
        Drawable topDrawable = Squircle.SQUIRCLE_50_TOP.getDrawable(Color.valueOf("#00000000"));
        Image topSquircleImage = new Image(topDrawable);

        Drawable bottomDrawable = Squircle.SQUIRCLE_50_BTM.getDrawable(Color.valueOf("#00000020"));
        Image bottomSquircleImage = new Image(bottomDrawable);

        Table topBottomTable = new Table();
        topBottomTable.setFillParent(true);
        topBottomTable.add(topSquircleImage).grow();
        topBottomTable.row();
        topBottomTable.add(bottomSquircleImage).grow();

        // A 40-pixel-high shadow strip is pinned to the bottom edge by expandY().bottom(), inset
        // by 1 pixel.
        Drawable bottomShadowDrawable = Squircle.SQUIRCLE_50_BOTTOM_SHADOW.getDrawable(Color.valueOf("#00000066"));
        Image bottomShadowSquircleImage = new Image(bottomShadowDrawable);

        Table shadowTable = new Table();
        shadowTable.setFillParent(true);
        shadowTable.pad(1f);
        shadowTable.add(bottomShadowSquircleImage).height(40f).growX().expandY().bottom();

        // The layers are drawn in the order they are added: header art first, then the half tints,
        // then the bottom shadow on top.
        Table parentFlagPreviewTableDecorations = new Table();
        parentFlagPreviewTableDecorations.setFillParent(true);
        parentFlagPreviewTableDecorations.addActor(headerTable);
        parentFlagPreviewTableDecorations.addActor(topBottomTable);
        parentFlagPreviewTableDecorations.addActor(shadowTable);
        return parentFlagPreviewTableDecorations;
    }

    private Table constructFlagsSegment() {
        ILabel bannerColorLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#514543"), I18NKeys.BANNER_COLOR.getKey());
        bannerColorLabel.setAlignment(Align.left);
        clanFlagBackgroundSelectionWidget = new ClanFlagBackgroundSelectionWidget();
        // Picking a banner color in the selection widget calls applyClanFlagBackgroundSelection
        // with the chosen option.
        clanFlagBackgroundSelectionWidget.setClanFlagBackgroundSelectionListener(this::applyClanFlagBackgroundSelection);

        Table flagSelectorTable = new Table();
        flagSelectorTable.defaults().space(20f).growX().left();
        flagSelectorTable.add(bannerColorLabel);
        flagSelectorTable.row();
        flagSelectorTable.add(clanFlagBackgroundSelectionWidget);

        return flagSelectorTable;
    }

    private Table constructIconsSegment() {
        ILabel emblemLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#514543"), I18NKeys.EMBLEM.getKey());
        emblemLabel.setAlignment(Align.left);

        CustomScrollPane iconsContainer = constructIconsContainer();

        clanFlagIconColorSelectionWidget = new ClanFlagIconColorSelectionWidget();
        // Picking an emblem color calls applyClanFlagIconColorSelection with the chosen option.
        clanFlagIconColorSelectionWidget.setClanFlagIconColorSelectionListener(this::applyClanFlagIconColorSelection);

        Table iconSelectorTable = new Table();
        iconSelectorTable.defaults().growX().left();
        iconSelectorTable.setBackground(Squircle.SQUIRCLE_50.getDrawable(Color.valueOf("#dccbc1")));
        iconSelectorTable.add(emblemLabel).padTop(20f).padLeft(35f);
        iconSelectorTable.row();
        iconSelectorTable.add(iconsContainer).height(450f).pad(29f, 38f, 60f, 38f);
        iconSelectorTable.row();
        iconSelectorTable.add(clanFlagIconColorSelectionWidget).padBottom(20f).padLeft(40f);
        return iconSelectorTable;
    }

    private CustomScrollPane constructIconsContainer() {
        // Holds one slot per emblem icon. The scroll pane returned below wraps it, so long lists
        // scroll within the 450-pixel-high cell.
        WidgetsContainer containerIcons = new WidgetsContainer<>(264, 245, 4, 34);

        icons = new ObjectMap<>();
        final Array<ClanFlagIconOptionData> flagIcons = GameData.get().getClansGameData().getFlagIcons();
        for (int i = 0; i < flagIcons.size; i++) {
            ClanFlagIconOptionData flagIconOptionData = flagIcons.get(i);
            // Entries that are null or have no id are skipped, so they get no slot and cannot be
            // selected.
            if (flagIconOptionData == null) continue;
            if (flagIconOptionData.getId() == null) continue;
            final ClanFlagIconContainer iconContainer = new ClanFlagIconContainer();
            iconContainer.setData(flagIconOptionData.getId());
            ClanFlagIconWidgetSlot widgetSlot = new ClanFlagIconWidgetSlot();
            widgetSlot.setContent(iconContainer);
            // The lambda captures this entry's option data, so each slot selects its own id when
            // clicked.
            widgetSlot.setOnClick(() -> {
                applyClanFlagIconSelection(flagIconOptionData.getId());
            });
            containerIcons.add(widgetSlot);
            // If two entries share an id, both slots are shown, but the map keeps only the later
            // one. Only that later slot can then be highlighted by id.
            icons.put(flagIconOptionData.getId(), widgetSlot);
        }
        return WidgetLibrary.SCROLL_PANE(containerIcons);
    }

    /**
     * Requires constructContent to have run first. Loads an existing flag into the working data,
     * syncs both selection widgets and the icon slot highlight, and redraws the preview.
     */
    public void setData(ClanFlagData clanFlagData) {

        for (ClanFlagIconWidgetSlot widgetSlot : icons.values()) {
            widgetSlot.setSelected(false);
        }

        // setFrom fills the dialog's own ClanFlagData from the argument. All later edits go to
        // that instance.
        this.clanFlagData.setFrom(clanFlagData);

        selectedFlag = this.clanFlagData.getFlag();
        clanFlagBackgroundSelectionWidget.setSelectedOptionId(this.clanFlagData.getFlag());

        clanFlagIconColorSelectionWidget.setSelectedOptionId(this.clanFlagData.getIconColor());
        // The emblem color is normalized through the color widget. Whatever option the widget
        // reports as selected becomes both selectedIconColor and the stored icon color, and it is
        // null when the widget reports none.
        final ClanFlagIconColorOptionData selectedOptionData = clanFlagIconColorSelectionWidget.getSelectedOptionData();
        selectedIconColor = selectedOptionData == null ? null : selectedOptionData.getId();

        this.clanFlagData.setIconColor(selectedIconColor);

        for (ClanFlagIconWidgetSlot widgetSlot : icons.values()) {
            widgetSlot.setSelected(false);
        }

        // The stored icon id is highlighted only when a slot exists for it. An unknown id leaves
        // every slot with false passed to setSelected.
        selectedIcon = this.clanFlagData.getIcon();
        ClanFlagIconWidgetSlot iconWidget = icons.get(selectedIcon);
        if (iconWidget != null) {
            iconWidget.setSelected(true);
        }

        clanFlagWidget.setClanFlagData(this.clanFlagData);
    }

    /**
     * Null options, null ids and empty ids are ignored, so the working data never receives a blank
     * background id from this path.
     */
    private void applyClanFlagBackgroundSelection(ClanFlagOptionData clanFlagOptionData) {
        if (clanFlagOptionData == null) return;
        if (clanFlagOptionData.getId() == null) return;
        if (clanFlagOptionData.getId().isEmpty()) return;
        this.selectedFlag = clanFlagOptionData.getId();
        clanFlagData.setFlag(selectedFlag);
        clanFlagWidget.setClanFlagData(clanFlagData);
    }

    /**
     * Moves the highlight from the previously selected slot to the slot for iconId, then stores
     * the id and redraws the preview. An id with no slot in the map is ignored entirely, and both
     * selectedIcon and the flag data stay unchanged.
     */
    public void applyClanFlagIconSelection(String iconId) {

        ClanFlagIconWidgetSlot widgetSlot = icons.get(iconId);
        if (widgetSlot == null) return;

        // Looking up the previous id lets only the old slot be deselected, without going over
        // every slot.
        final ClanFlagIconWidgetSlot selectedSlot = icons.get(this.selectedIcon);
        if (selectedSlot != null) {
            selectedSlot.setSelected(false);
        }

        widgetSlot.setSelected(true);

        this.selectedIcon = iconId;
        clanFlagData.setIcon(selectedIcon);
        clanFlagWidget.setClanFlagData(clanFlagData);
    }

    /**
     * Follows the same null and empty guards as the background selection before updating the icon
     * color and the preview.
     */
    private void applyClanFlagIconColorSelection(ClanFlagIconColorOptionData iconColorOptionData) {
        if (iconColorOptionData == null) return;
        if (iconColorOptionData.getId() == null) return;
        if (iconColorOptionData.getId().isEmpty()) return;
        this.selectedIconColor = iconColorOptionData.getId();
        clanFlagData.setIconColor(selectedIconColor);
        clanFlagWidget.setClanFlagData(clanFlagData);
    }

    /** Get dialog title
     * @return title
     */
    @Override
    public String getDialogTitle() {
        return I18NKeys.MODIFY_FLAG.getKey();
    }

    public void setClanFlagChangeRequestListener(ClanFlagChangeRequestListener requestListener) {
        this.requestListener = requestListener;
    }

    /**
     * Receives the dialog's working ClanFlagData when the player presses the change button.
     */
    public interface ClanFlagChangeRequestListener {

        void onClanFlagChangeRequest(ClanFlagData clanFlagData);
    }
}
