/*
 * A five-page notice dialog that walks the player through a save migration: new features, big
 * changes, adjusted values, freebies received and a server move. constructContent builds all five
 * pages once into `pages`, and a single `pageContainer` shows whichever page is current.
 * changePage is the one place that keeps the title badge, page body, back/next/close buttons and
 * indicator dots in step. setData fills pages three to five from a MigratorV23Response. It relies
 * on fields that constructContent assigns, so it must run after content is built. show resets to
 * page one and re-arms a one-time warning that interrupts the step from page three to page four.
 */
package com.dralevia.zombieoutpost.ui.dialogs.misc;

import static com.dralevia.zombieoutpost.localization.GameFont.STROKED_24;
import static com.dralevia.zombieoutpost.localization.GameFont.STROKED_28;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.bignumber.BigNumber;
import com.dralevia.engine.data.Currency;
import com.dralevia.engine.data.ICurrency;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.data.migrators.data.MigratorV23Response;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;

public class V23MigrationDialog extends AUniversalDialog {

    /**
     * Current page, 1-based (1 to 5); changePage indexes `pages` with this value minus one.
     */
    private int pageNumber = 1;
    private Container<Table> pageContainer;
    private Array<Table> pages;

    /**
     * Label inside the blue badge in the top-left corner of the page panel; changePage sets its
     * text through getPageTitle.
     */
    private ILabel pageNameNameLabel;

    private JuicyTextButton backButton;
    private JuicyTextButton nextButton;
    private JuicyTextButton closeButton;

    /**
     * Slot shared by the next and close buttons so either one takes the same size and place in the
     * bottom panel; changePage swaps them.
     */
    private Container<JuicyTextButton> nextButtonContainer;

    private PageIndicatorWidget pageIndicatorWidget;
    private ILabel newCharacterLevelLabel;
    private ILabel newShovelLevelLabel;
    private Table newCharacterWidget;
    private Table newShovelWidget;
    private Table currenciesContainer;
    private Table diamondWidget;
    private ILabel serverUpdateLabel;
    /**
     * Armed by show and cleared by the first Next press on page three. While it is set, that press
     * opens ReadCarefullyDialog instead of advancing.
     */
    private boolean thirdPageJustOpened;
    private ILabel diamondsWidgetDescription;


    public V23MigrationDialog() {
        makeTitleFancy();

        hideCloseButton();
    }

    @Override
    protected void constructContent(Table contentTable) {
        Image image = new Image(Resources.getDrawable("ui-wreckening-art"));

        selfHide = false;

        pageNameNameLabel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor());
        Table pageNumberBadge = new Table();
        pageNumberBadge.setBackground(Resources.getDrawable("ui-dialog-panel-badge-left-blue"));

        pageNumberBadge.add(pageNameNameLabel).minWidth(145f).pad(0, 80, 50, 50);

        Table wrapper = new Table();
        wrapper.setFillParent(true);
        wrapper.add(pageNumberBadge).expand().top().left().padLeft(-40).padTop(-30);


        // Clearing rather than appending keeps exactly five entries in page order if content is
        // built again, so index pageNumber-1 still maps to the matching page.
        if(pages == null) {
            pages = new Array<>();
        } else {
            pages.clear();
        }

        pages.add(constructFirstPageContent());
        pages.add(constructSecondPageContent());
        pages.add(constructThirdPageContent());
        pages.add(constructFourthPageContent());
        pages.add(constructFifthPageContent());

        // fill() makes each swapped-in page take the whole container, and the container grows
        // inside `pageCont`.
        pageContainer = new Container<>();
        pageContainer.fill();

        Table pageCont = new Table();
        pageCont.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));
        // The badge wrapper is added as a plain child, not a table cell, and fills its parent. The
        // badge therefore overlays the page's top-left corner without taking layout space, and the
        // negative pads push it partly past the panel edge.
        pageCont.addActor(wrapper);
        pageCont.add(pageContainer).grow();

        backButton = new JuicyTextButton(OffsetButton.Style.BLUE_JUICY_55_20, GameFont.STROKED_32, I18NKeys.BACK.getKey());
        // On page 1 this button is hidden, and changePage ignores 0 anyway, so going below the
        // first page is doubly blocked.
        backButton.setOnClick(()->{
            changePage(pageNumber-1);
        });
        nextButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_32, I18NKeys.NEXT.getKey());
        nextButton.setOnClick(()->{
            // the first time the player leaves page 3, show the warning instead of advancing
            if(pageNumber + 1 == 4 && thirdPageJustOpened) {
                DialogManager.show(ReadCarefullyDialog.class);
                // Clearing the flag leaves the dialog on page three, so the next press goes
                // through to changePage(4).
                thirdPageJustOpened = false;
            } else {
                changePage(pageNumber + 1);
            }
        });

        closeButton = new JuicyTextButton(OffsetButton.Style.GREEN_JUICY_55_20, GameFont.STROKED_32, I18NKeys.CLOSE.getKey());
        // Only reachable on page 5, where changePage puts this button into the slot in place of
        // Next.
        closeButton.setOnClick(this::hide);

        nextButtonContainer = new Container<>();
        nextButtonContainer.fill();
        nextButtonContainer.setActor(nextButton);

        pageIndicatorWidget = new PageIndicatorWidget();
        // Highlights the first dot at build time; show later calls changePage(1), which sets the
        // same state again.
        pageIndicatorWidget.setPageIndicator(1);

        Table bottomPanel = new Table();
        bottomPanel.add(backButton).size(280f,160f);
        bottomPanel.add(pageIndicatorWidget).expand();
        bottomPanel.add(nextButtonContainer).size(280f,160f);

        // The negative top pad lifts the header art upward so it overlaps the dialog's top edge.
        contentTable.add(image).size(1264f, 517f).padTop(-147f);
        contentTable.row();
        contentTable.add(pageCont).size(1160f, 1300f).padTop(60f);
        contentTable.row();
        contentTable.add(bottomPanel).growX().pad(40f, 97f, 40f, 97f);
    }

    /**
     * Builds the first page: six rounded panels, each an icon followed by a wrapped description
     * 800 wide, stacked 30 apart inside a scroll pane. The 77 top pad leaves room for the page
     * badge that overlays the corner.
     */
    private Table constructFirstPageContent() {
        Image farmImage = new Image(Resources.getDrawable("ui-wreckening-feature-unlock-herb-farm"));
        ILabel farmDescription = Labels.make(STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.FARM_FEATURE.getKey());
        farmDescription.setWrap(true);

        Table itemWrapper = new Table();
        itemWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        itemWrapper.add(farmImage).padLeft(36);
        itemWrapper.add(farmDescription).width(800).pad(36);

        Image droneImage = new Image(Resources.getDrawable("ui-wreckening-feature-unlock-drone"));
        ILabel droneDescription = Labels.make(STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.DRONE_FEATURE.getKey());
        droneDescription.setWrap(true);

        Table droneItemWrapper = new Table();
        droneItemWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        droneItemWrapper.add(droneImage).padLeft(36);
        droneItemWrapper.add(droneDescription).width(800).pad(36);

        Image booksImage = new Image(Resources.getDrawable("ui-wreckening-feature-unlock-books"));
        ILabel booksDescription = Labels.make(STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.BOOKS_FEATURE.getKey());
        booksDescription.setWrap(true);

        Table booksItemWrapper = new Table();
        booksItemWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        booksItemWrapper.add(booksImage).padLeft(36);
        booksItemWrapper.add(booksDescription).width(800).pad(36);

        Image specializationImage = new Image(Resources.getDrawable("ui-wreckening-feature-unlock-specialization_"));
        ILabel specializationDescription = Labels.make(STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.SPECIALIZATION_FEATURE.getKey());
        specializationDescription.setWrap(true);

        Table specializationItemWrapper = new Table();
        specializationItemWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        specializationItemWrapper.add(specializationImage).padLeft(36);
        specializationItemWrapper.add(specializationDescription).width(800).pad(36);

        Image petsImage = new Image(Resources.getDrawable("ui-wreckening-feature-unlock-pets"));
        ILabel petsDescription = Labels.make(STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.PETS_FEATURE.getKey());
        petsDescription.setWrap(true);

        Table petsItemWrapper = new Table();
        petsItemWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        petsItemWrapper.add(petsImage).padLeft(36);
        petsItemWrapper.add(petsDescription).width(800).pad(36);

        Image reworkImage = new Image(Resources.getDrawable("ui-wreckening-rework"));
        ILabel reworkDescription = Labels.make(STROKED_24, ColorLibrary.WHITE.getColor(), I18NKeys.REWORK_FEATURE.getKey());
        reworkDescription.setWrap(true);

        Table reworkItemWrapper = new Table();
        reworkItemWrapper.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        reworkItemWrapper.add(reworkImage).padLeft(36);
        reworkItemWrapper.add(reworkDescription).width(800).pad(36);

        Table featuresList = new Table();
        featuresList.defaults().space(30f).growX();
        featuresList.add(itemWrapper);
        featuresList.row();
        featuresList.add(droneItemWrapper);
        featuresList.row();
        featuresList.add(booksItemWrapper);
        featuresList.row();
        featuresList.add(specializationItemWrapper);
        featuresList.row();
        featuresList.add(petsItemWrapper);
        featuresList.row();
        featuresList.add(reworkItemWrapper);

        CustomScrollPane scrollPane = new CustomScrollPane(featuresList);
        Table scrollPaneParent = new Table();
        scrollPaneParent.add(scrollPane).grow().pad(77, 36, 36, 36);
        return scrollPaneParent;
    }

    /**
     * Builds the second page: a wrapped heading, an edit panel, an arrow image and a gift panel
     * stacked 37 apart. It has no scroll pane, so the content must fit the fixed 1160 by 1300 page
     * area.
     */
    private Table constructSecondPageContent() {
        ILabel bigChangesLabel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.BIG_CHANGES.getKey());
        bigChangesLabel.setWrap(true);

        Image editIcon = new Image(Resources.getDrawable("ui-wreckening-edit-icon"));
        ILabel adjustingStuffDescription = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.ADJUSTING_STUFF.getKey());
        adjustingStuffDescription.setWrap(true);

        Table wrappedEditStuff = new Table();
        wrappedEditStuff.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        wrappedEditStuff.add(editIcon).padLeft(36);
        wrappedEditStuff.add(adjustingStuffDescription).width(850).pad(36);


        Image arrowIcon = new Image(Resources.getDrawable("ui-wreckening-arrow-icon"));

        Image giftIcon = new Image(Resources.getDrawable("ui-wreckening-gift-icon"));
        ILabel givingStuffDescription = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.GIVING_STUFF.getKey());
        givingStuffDescription.setWrap(true);

        Table wrappedGiftStuff = new Table();
        wrappedGiftStuff.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        wrappedGiftStuff.add(giftIcon).padLeft(36);
        wrappedGiftStuff.add(givingStuffDescription).width(850).pad(36);

        Table mainParent = new Table();
        mainParent.pad(70, 37, 10, 37).defaults().space(37f);

        mainParent.add(bigChangesLabel).width(1000);
        mainParent.row();
        mainParent.add(wrappedEditStuff);
        mainParent.row();
        mainParent.add(arrowIcon);
        mainParent.row();
        mainParent.add(wrappedGiftStuff);

        return mainParent;
    }

    /**
     * Builds the third page as five bullet rows. The first two labels and their row tables are
     * kept in fields so setData can fill in levels or drop a row.
     */
    private Table constructThirdPageContent() {
        newCharacterLevelLabel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.NEW_MISSION_LEVEL.getKey());
        Image newMissionDotImage = new Image(Resources.getDrawable("ui-wreckening-dot"));

        newCharacterWidget = new Table();
        // expandY().top() with a 20 top pad keeps the bullet dot next to the first line of text
        // when the label beside it wraps onto several lines.
        newCharacterWidget.add(newMissionDotImage).expandY().top().padTop(20f);

        newCharacterWidget.add(newCharacterLevelLabel).padLeft(40f).padBottom(10f).expandX().left();


        newShovelLevelLabel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.NEW_SHOVEL_LEVEL.getKey());
        Image newShovelDotImage = new Image(Resources.getDrawable("ui-wreckening-dot"));

        newShovelWidget = new Table();
        newShovelWidget.add(newShovelDotImage).expandY().top().padTop(20f);

        newShovelWidget.add(newShovelLevelLabel).padLeft(40f).padBottom(10f).expandX().left();

        ILabel weNowShareFightGearStats = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.FIGHT_GEAR_STATS.getKey());
        weNowShareFightGearStats.setWrap(true);
        Image weNowShareFightGearStatsDotImage = new Image(Resources.getDrawable("ui-wreckening-dot"));

        Table weNowShareFightGearStatsDotWidget = new Table();
        weNowShareFightGearStatsDotWidget.add(weNowShareFightGearStatsDotImage).expandY().top().padTop(20f);
        // Wrapped labels need a fixed width (950) to know where to break. The two level rows above
        // are not wrapped and take their natural width.
        weNowShareFightGearStatsDotWidget.add(weNowShareFightGearStats).width(950f).padLeft(40f).padBottom(10f).expandX().left();

        ILabel petLevelsAndTacticalToyLevel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.PETS_AND_TACTICALS_REMOVAL.getKey());
        petLevelsAndTacticalToyLevel.setWrap(true);
        Image petLevelsAndTacticalToyDotImage = new Image(Resources.getDrawable("ui-wreckening-dot"));

        Table petLevelsAndTacticalToyDotWidget = new Table();
        petLevelsAndTacticalToyDotWidget.add(petLevelsAndTacticalToyDotImage).expandY().top().padTop(20f);
        petLevelsAndTacticalToyDotWidget.add(petLevelsAndTacticalToyLevel).width(950f).padLeft(40f).padBottom(10f).expandX().left();

        ILabel flagsDontExistAnymore = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.FLAGS_NO_LONGER_EXIST.getKey());
        flagsDontExistAnymore.setWrap(true);
        Image flagsDontExistAnymoreDotImage = new Image(Resources.getDrawable("ui-wreckening-dot"));

        Table flagsDontExistAnymoreWidget = new Table();
        flagsDontExistAnymoreWidget.add(flagsDontExistAnymoreDotImage).expandY().top().padTop(20f);
        flagsDontExistAnymoreWidget.add(flagsDontExistAnymore).width(950f).padLeft(40f).padBottom(10f).expandX().left();


        Table resultParent = new Table();
        resultParent.pad(65f).defaults().space(50f).growX();

        resultParent.add(newCharacterWidget);
        resultParent.row();
        resultParent.add(newShovelWidget);
        resultParent.row();
        resultParent.add(weNowShareFightGearStatsDotWidget);
        resultParent.row();
        resultParent.add(petLevelsAndTacticalToyDotWidget);
        resultParent.row();
        resultParent.add(flagsDontExistAnymoreWidget);

        return resultParent;
    }

    /**
     * Builds the fourth page: a centred heading, the diamond panel and a scroll list of currency
     * rows that setData fills. The diamond panel and its label are kept in fields because setData
     * formats the label and may move the panel into the list.
     */
    private Table constructFourthPageContent() {
        ILabel freeClaimLabel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.WHAT_YOU_GET.getKey());
        freeClaimLabel.setAlignment(Align.center);

        Image premiumIcon = new Image(Resources.getDrawable("ui-wreckening-diamond-icon"));
        premiumIcon.setScaling(Scaling.fit);
        diamondsWidgetDescription = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.DIAMONDS_YOU_GET.getKey());
        diamondsWidgetDescription.setWrap(true);

        diamondWidget = new Table();
        diamondWidget.setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));
        diamondWidget.add(premiumIcon).padLeft(36);
        diamondWidget.add(diamondsWidgetDescription).width(800f).pad(36);

        currenciesContainer = new Table();
        currenciesContainer.top();
        // Each currency row defaults to height 200 and a 30 gap above. top() keeps a short list
        // pinned to the top of the scroll area instead of centred.
        currenciesContainer.defaults().growX().spaceTop(30f).height(200f);

        CustomScrollPane scrollPane = WidgetLibrary.SCROLL_PANE(currenciesContainer);

        Table result = new Table();
        result.top();
        result.pad(77f, 36f, 77f, 36f).defaults().space(30f).growX();
        result.add(freeClaimLabel);
        result.row();
        result.add(diamondWidget);
        result.row();
        // growY lets the scroll list take whatever height remains under the heading and the
        // diamond panel.
        result.add(scrollPane).growY().spaceTop(30f);
        return result;
    }

    /**
     * Builds the fifth page: one centred, wrapped label 900 wide. setData formats it with the old
     * realm and the current realm.
     */
    private Table constructFifthPageContent() {
        serverUpdateLabel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), I18NKeys.SERVER_CHANGE_DESCRIPTION.getKey());
        // 1 is the value of Align.center, the same constant used on the fourth page's heading.
        serverUpdateLabel.setAlignment(1);
        serverUpdateLabel.setWrap(true);

        Table cont = new Table();
        cont.add(serverUpdateLabel).width(900f).growY();
        return cont;
    }

    /**
     * Values outside 1..5 return before any state changes, so a stray Back on page 1 or Next on
     * page 5 does nothing. The field is assigned first because the title lookup and page index
     * read it. The parameter shadows the field, so the later checks use the same value through the
     * parameter.
     */
    public void changePage(int pageNumber) {
        if(pageNumber < 1 || pageNumber > 5) return;
        this.pageNumber = pageNumber;

        pageNameNameLabel.setText(getPageTitle(this.pageNumber));

        pageContainer.setActor(pages.get(this.pageNumber - 1));

        // Back stays hidden on the first page and shows on pages 2 to 5.
        backButton.setVisible(pageNumber != 1);

        if(pageNumber == 5) {
            nextButtonContainer.setActor(closeButton);
        } else {
            nextButtonContainer.setActor(nextButton);
        }

        pageIndicatorWidget.setPageIndicator(this.pageNumber);
    }

    /**
     * Maps page numbers 1 to 5 to title keys. changePage's range check means the null default is
     * never reached from there.
     */
    private CharSequence getPageTitle(int pageNumber) {
        switch (pageNumber) {
            case 1:
                return I18NKeys.NEW_FEATURES.getKey();
            case 2:
                return I18NKeys.THE_BIG_CHANGES.getKey();
            case 3:
                return I18NKeys.WHATS_ADJUSTED.getKey();
            case 4:
                return I18NKeys.THE_FREEBIES.getKey();
            case 5:
                return I18NKeys.SERVER.getKey();
            default:
                return null;
        }
    }

    /**
     * A null response returns at once, leaving the pages as built with unformatted labels. Each
     * level or balance is shown only when greater than zero; zero or negative values drop the row
     * or add no currency entry.
     */
    public void setData(MigratorV23Response migratorV23Response) {
        if(migratorV23Response == null) {
            return;
        }

        if(migratorV23Response.getPlayerLevel() > 0) {
            // The label shows one more than the reported level; a reported player level of 7 is
            // shown as 8.
            newCharacterLevelLabel.format(migratorV23Response.getPlayerLevel() + 1);
        } else {
            // Removing the row table takes the bullet off the third page; the remaining rows keep
            // their order.
            newCharacterWidget.remove();
        }

        if(migratorV23Response.getShovelLevel() > 0) {
            newShovelLevelLabel.format(migratorV23Response.getShovelLevel() + 1);
        } else {
            newShovelWidget.remove();
        }

        // Emptying the list first means a repeated call rebuilds the currency rows instead of
        // adding duplicates.
        currenciesContainer.clearChildren();

        if(migratorV23Response.getDiamondsAdded() > 0) {
            // A scene2d actor has one parent, so adding the diamond panel here takes it out of the
            // page body and puts it at the top of the scrolling list. The explicit 250 height
            // overrides the list's 200 default for this row only.
            currenciesContainer.add(diamondWidget).height(250f);
            diamondsWidgetDescription.format(migratorV23Response.getDiamondsAdded());
            currenciesContainer.row();
        }

        diamondsWidgetDescription.format(migratorV23Response.getDiamondsAdded());

        // Each remaining balance adds one row in a fixed order: shovels, gems, brave coins,
        // tactical vouchers, pet vouchers, gear wheels, library tickets, seeds, rewind tickets and
        // forward tickets.
        int shovelsBalance = migratorV23Response.getShovelsBalance();
        if(shovelsBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.LOOT_SHOVEL, shovelsBalance)).row();
        }

        int hcBalance = migratorV23Response.getHcBalance();
        if(hcBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(Currency.HC, hcBalance)).row();
        }

        int bcBalance = migratorV23Response.getBcBalance();
        if(bcBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.BRAVE_COIN, bcBalance)).row();
        }

        int tacticalTicketsBalance = migratorV23Response.getTacticalTicketsBalance();
        if(tacticalTicketsBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.TACTICAL_VOUCHER, tacticalTicketsBalance)).row();
        }

        int petTicketsBalance = migratorV23Response.getPetTicketsBalance();
        if(petTicketsBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.PET_VOUCHER, petTicketsBalance)).row();
        }

        int wheelGearsBalance = migratorV23Response.getWheelGearsBalance();
        if(wheelGearsBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.GEAR_WHEEL, wheelGearsBalance)).row();
        }

        int libraryTicketsBalance = migratorV23Response.getLibraryTicketsBalance();
        if(libraryTicketsBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.LIBRARY_TICKET, libraryTicketsBalance)).row();
        }

        int seedsBalance = migratorV23Response.getSeedsBalance();
        if(seedsBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.SEED, seedsBalance)).row();
        }

        int timeRewindTicketBalance = migratorV23Response.getTimeRewindTicketBalance();
        if(timeRewindTicketBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.REWIND_TICKET, timeRewindTicketBalance)).row();
        }

        int timeSkipTicketBalance = migratorV23Response.getTimeSkipTicketBalance();
        if(timeSkipTicketBalance > 0) {
            currenciesContainer.add(new CurrencyFreebieWidget(CustomCurrency.FORWARD_TICKET, timeSkipTicketBalance)).row();
        }

        // The current realm comes from the saved game account through the API registry, so
        // SaveData must be registered and have a current account before this runs.
        String realmId = API.get(SaveData.class).getCurrentGameAccount().getRealmId();
        String oldRealm = migratorV23Response.getOldRealm();

        // Arguments are passed as old realm first, then current realm, to match the placeholder
        // order of the server-change text.
        serverUpdateLabel.format(oldRealm, realmId);
    }

    @Override
    public void show() {
        // After the base show, the warning is re-armed and the view returns to page 1, so every
        // opening starts from the first page wherever the player left it.
        super.show();
        thirdPageJustOpened = true;
        changePage(1);
    }

    @Override
    public String getDialogTitle() {
        return I18NKeys.WRECKENING.getKey();
    }

    /**
     * A row of five dots 30 in size and 10 apart. setPageIndicator tints the dot for the given
     * 1-based page blue and the rest beige.
     */
    private static class PageIndicatorWidget extends Table {
        private final Array<Image> dots = new Array<>();
        public PageIndicatorWidget() {
            this.defaults().space(10f);
            for (int i = 0; i < 5; i++) {
                Image image = new Image(Resources.getDrawable("ui-white-circle"));
                dots.add(image);
                this.add(image).size(30f);
            }
        }

        public void setPageIndicator(int i) {
            for (int j = 0; j < 5; j++) {
                // The index is 0-based while the page number is 1-based: page 3 lights dot index
                // 2. A page number outside 1..5 leaves every dot beige.
                if(j != i-1) {
                    dots.get(j).setColor(Color.valueOf("#bdada2"));
                } else {
                    dots.get(j).setColor(Color.valueOf("#2db3f2"));
                }
            }
        }
    }

    /**
     * One rounded currency row: the currency's icon scaled to fit 122 by 111, the amount as a
     * friendly number string, then a wrapped title that takes the remaining width.
     */
    private static class CurrencyFreebieWidget extends Table {
        public CurrencyFreebieWidget(ICurrency currency, int amount) {
            Image icon = new Image(currency.getDrawable());
            icon.setScaling(Scaling.fit);
            ILabel amountLabel = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(), BigNumber.getFriendlyString(amount));

            // Currency.HC shows the GEMS key instead of its own title; every other currency uses
            // getTitle().
            String currencyTitle = currency == Currency.HC ? I18NKeys.GEMS.getKey() : currency.getTitle();

            ILabel type = Labels.make(STROKED_28, ColorLibrary.WHITE.getColor(),currencyTitle);
            type.setWrap(true);

            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#bdada2")));

            this.add(icon).padLeft(70f).size(122f, 111f);
            this.add(amountLabel).spaceLeft(36f);
            this.add(type).growX().padRight(35f).spaceLeft(20f);
        }
    }
}
