/*
 * Top panel for the looting page, built on `TopPanel` with a transparent background. It adds a
 * power readout, plus a bar showing progress toward the next mission level with a star holding the
 * level number. `initComponents` builds the power widget, the star and the bar.
 * `constructContentSegment` then places them, so it depends on those fields already existing.
 * `updateData` reads level, progress and power from `SaveData` and `FightBalanceFormulas`. It runs
 * at construction and on XP-gained and navigation-completed events, while stats and power events
 * refresh only the power text.
 */
package com.dralevia.zombieoutpost.ui.pages.missions.lootpage;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Stack;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.api.API;
import com.dralevia.engine.events.EventHandler;
import com.dralevia.engine.events.EventListener;
import com.dralevia.engine.events.EventModule;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.events.MissionXpGainedEvent;
import com.dralevia.zombieoutpost.events.missions.PowerChangedEvent;
import com.dralevia.zombieoutpost.events.nav.NavigationCompletedEvent;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.logic.missions.FightBalanceFormulas;
import com.dralevia.zombieoutpost.logic.stat.PlayerStatsChangedEvent;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.PageManager;
import com.dralevia.zombieoutpost.ui.main.panels.top.PlayerInfoTopPanelAttachmentWidget;
import com.dralevia.zombieoutpost.ui.main.panels.top.TopPanel;
import com.dralevia.zombieoutpost.ui.pages.missions.LootingPage;
import com.dralevia.zombieoutpost.ui.widgets.SpineLabelWidget;
import com.dralevia.zombieoutpost.ui.widgets.progress.bar.UniversalProgressBar;
import lombok.Getter;

/**
 * Top panel for the looting page displaying progress, level icon, and dynamic content.
 */
public class LootingPageTopPanel extends TopPanel implements EventListener {

    /* ║                               WIDGETS                                ║ */

    @Getter
    private UniversalProgressBar progressBar;
    /**
     * Assigned in `constructContentSegment` rather than in `initComponents`, and `update`
     * dereferences it.
     */
    @Getter
    private PlayerInfoTopPanelAttachmentWidget playerInfoTopPanelAttachmentWidget;
    @Getter
    private LootLevelStarWidget lootLevelStarWidget;
    private SpineLabelWidget powerWidget;
    /* ║                              CONSTRUCTOR                             ║ */
    
    public LootingPageTopPanel() {
        super(DEFAULT_TOP_PANEL_HEIGHT, 40);
        
        // Set transparent background - no default TopPanel background
        this.setBackground((Drawable) null);
        // Fills in level, progress and power before any event arrives; this does not touch the
        // attachment widget.
        updateData();

        API.get(EventModule.class).registerEventListener(this);
    }
    
    /* ║                         COMPONENT INITIALIZATION                     ║ */
    
    @Override
    protected void initComponents() {
        super.initComponents();

        // Aligns the inherited currencies container to the right.
        this.currenciesContainer.right();

        // --- Power Label ---
        this.powerWidget = new SpineLabelWidget.Builder()
                .font(GameFont.STROKED_20)
                .iconPath("ui-power-icon")
                .animation("idle-static")
                .labelColor(ColorLibrary.WHITE.getColor())
                .spineSize(80)
                .spineScale(0.7f, 25, 6)
                .labelPad(0, 30, 0, 0)
                .labelAlignment(Align.center)
                .build();
        this.powerWidget.setBackground(Squircle.SQUIRCLE_30.getDrawable(Color.valueOf("#262525")));
        // Create level star widget
        lootLevelStarWidget = new LootLevelStarWidget();

        // Overrides `layout` to pin the container at 0,0 and place the star after each layout
        // pass. x = -width/2 centres the star on the bar's left edge: with width 95 it starts at
        // -47.5. y = (height - 94)/2 + 6: with a 60-high container that gives -11.
        Table starContainer = new Table() {
            @Override
            public void layout() {
                super.layout();
                setPosition(0, 0);
                float width = lootLevelStarWidget.getWidth();
                float height = lootLevelStarWidget.getHeight();
                lootLevelStarWidget.setPosition(-width / 2f, (getHeight() - height) / 2f + 6);
            }
        };

        // Filling the parent makes this container's height follow the progress bar, which the
        // star's vertical centring depends on.
        starContainer.setFillParent(true);
        starContainer.addActor(lootLevelStarWidget);

        // Create progress bar
        progressBar = new UniversalProgressBar.Builder(Squircle.SQUIRCLE_30.getRegionName(), ColorLibrary.PICTON_BLUE.getColor())
                .background(Squircle.SQUIRCLE_30.getRegionName(), ColorLibrary.WHITE.getColor())
                .border(Squircle.SQUIRCLE_30_BORDER.getRegionName(), Color.valueOf("#4a3427"))
                .shadow(Squircle.SQUIRCLE_25_BOTTOM_SHADOW.getRegionName(), Color.valueOf("#00000066"))
                .shine(Squircle.SQUIRCLE_4.getRegionName(), Color.valueOf("#ffffff80"))
                .fillPadding(5)
                .maxProgress(1f)
                .updateLabelAutomatically(false)
                .build();
        // The bar works on a 0..1 fraction with manual label updates. The star container is a
        // child actor of the bar, so it moves with it.
        progressBar.addActor(starContainer);
    }
    
    /* ║                        LAYOUT CONSTRUCTION                           ║ */
    
    @Override
    protected Table constructContentSegment() {
        // The progress section is added with `addActor`, not as a cell. It overlays the content
        // through its own fill-parent wrapper instead of taking table space.
        Table progressSection = constructExtraAttachment();
        Table playerInfoContentSegment =  super.constructContentSegment();

        playerInfoContentSegment.padLeft(520);
        playerInfoContentSegment.addActor(progressSection);

        // From here on `update` is usable, since it calls into this widget.
        this.playerInfoTopPanelAttachmentWidget = new PlayerInfoTopPanelAttachmentWidget();
        this.playerInfoTopPanelAttachmentWidget.setSecondaryWidget(powerWidget);

        Table rootTable = new Table();
        rootTable.top().left();
        rootTable.add(playerInfoContentSegment).growX().height(DEFAULT_TOP_PANEL_HEIGHT);
        // Added as a free actor, so it is positioned independently of `rootTable`'s cells.
        rootTable.addActor(playerInfoTopPanelAttachmentWidget);
        return rootTable;
    }
    
    /**
     * Construct the progress bar and level icon attachment widget.
     */
    private Table constructExtraAttachment() {

        // Main container table
        Table container = new Table();
        container.setBackground(Squircle.SQUIRCLE_35_BOTTOM_RIGHT.getDrawable(Color.valueOf("#453e3a")));
        container.padLeft(229);
        // The bar sits in a 240 by 60 cell, with 229 px of container padding to its left.
        container.add(progressBar).width(240).padLeft(25).padRight(26).padBottom(31).height(60);

        // Wrap the content table in an outer fill-parent container
        Table rootWrapper = new Table();
        rootWrapper.setFillParent(true);
        // The bottom pad works out to -40 - 28 = -68, which equals the 68 px height, so the whole
        // strip hangs just below the wrapper's bottom edge.
        rootWrapper.add(container).expand().bottom().left()
                .padBottom(-40 - 28) // Move down by 40px + extra 28px
                .height(68);

        return rootWrapper;
    }

    /**
     * Same as `updateData`, plus a refresh of the attachment widget.
     */
    public void update() {
        this.playerInfoTopPanelAttachmentWidget.updateData();
        updateLevel();
        updateProgress();
        updatePower();
    }

    private void updateLevel() {
        SaveData saveData = API.get(SaveData.class);
        // The stored level is cast to int, so any fractional part is dropped.
        int level = (int) saveData.get().getMissionsData().getLevel();
        lootLevelStarWidget.setLevel(level);
    }

    public void updateProgress() {
        boolean lootingPageOpen = PageManager.isOpen(LootingPage.class);
        float currentProgress = FightBalanceFormulas.getLevelUpProgress();

        float barProgress = progressBar.getCurrentProgress();

        boolean isCurrentProgressHigherThanNew = barProgress > currentProgress;
        // The second argument is true when the looting page is closed or when progress falls (for
        // example 0.9 to 0.1 after a level-up). It is false only for a rise while the page is
        // open.
        progressBar.setCurrentProgress(currentProgress, !lootingPageOpen || isCurrentProgressHigherThanNew);
    }

    public void updateData() {
        updateLevel();
        updateProgress();
        updatePower();
    }

    /* ║ ═══════════════════════════════ EVENTS ═════════════════════════════════║ */


    @EventHandler
    public void onMissionXpGained(MissionXpGainedEvent event) {
        updateData();
    }

    @EventHandler
    public void onLevelStartedEvent(NavigationCompletedEvent event) {
        // Any completed navigation refreshes all three values.
        updateData();
    }

    @EventHandler
    public void onStatsChanged(PlayerStatsChangedEvent event) {
        // Stats and power events change only the power text; level and progress stay as they are.
        updatePower();
    }

    @EventHandler
    public void onPowerChanged(PowerChangedEvent event) {
        updatePower();
    }

    private void updatePower() {
        // Calculates power through `FightBalanceFormulas` and formats it for display.
        powerWidget.setText(FightBalanceFormulas.formatPower(FightBalanceFormulas.calculatePower()));
    }

    /* ║                             INNER CLASSES                            ║ */
    
    /**
     * Container widget for the level icon/star system.
     */
    public static class LootLevelStarWidget extends Table {
        
        /* ║                              FIELDS                              ║ */
        private static final String ICON_PATH = "ui-looting-xp-icon";

        private final ILabel levelLabel;
        
        /* ║                            CONSTRUCTION                          ║ */
        
        public LootLevelStarWidget() {
            Drawable icon = Resources.getDrawable(ICON_PATH);
            
            // `Scaling.fit` keeps the icon's aspect ratio inside the 95 by 94 box.
            Image iconImage = new Image(icon, Scaling.fit);

            iconImage.setSize(95, 94);
            
            // Create the label (initially empty)
            levelLabel = Labels.make(GameFont.STROKED_22, ColorLibrary.WHITE.getColor());
            levelLabel.setAlignment(Align.center);
            
            // Use a stack to layer the components
            Stack stack = new Stack();
            stack.add(iconImage);
            stack.add(levelLabel);

            add(stack).size(95, 94);
            // Setting the size directly means `starContainer.layout` reads a valid width and
            // height even before this widget's own layout pass.
            setSize(95, 94);
        }

        /* ║                              SETTERS                             ║ */
        
        public void setLevel(int level) {
            // Shows the stored level plus one, so a saved level of 0 appears as 1.
            this.levelLabel.setText(level + 1);
        }
    }
}
