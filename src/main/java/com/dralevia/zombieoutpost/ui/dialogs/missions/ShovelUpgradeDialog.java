/*
 * Shovel upgrade dialog with blade and handle tabs that swap one view container between two tab
 * contents, each created once. The tab layer takes the blade provider first and the handle
 * provider second. That order also governs the first/second tab accessors, the notification
 * registrations and selectBladeUpgradeTab/selectHandleUpgradeTab. Selecting a tab shows its
 * content and re-evaluates it, and constructContent shows the blade content by default. The title
 * segment gains a centred description, and the top panel lists two currencies.
 */
package com.dralevia.zombieoutpost.ui.dialogs.missions;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.missions.currency.CustomCurrency;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.HandleUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.logic.notification.providers.looting.shovels.ShovelUpgradeNotificationProvider;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.UniversalPageTabsLayer;

public class ShovelUpgradeDialog extends AUniversalDialog {

    private final UniversalPageTabsLayer tabsLayer;
    private Table viewContainer;

    private BladeUpgradeTabContent bladeUpgradeTabContent;
    private HandleUpgradeTabContent handleUpgradeTabContent;

    public BladeUpgradeTabContent getBladeUpgradeTabContent() {
        return bladeUpgradeTabContent;
    }

    public ShovelUpgradeDialog() {
        makeTitleFancy();

        // Header tables are built fresh each time the layer asks for them. The onSelect runnables
        // read the content fields only when run, so they use the instances stored by
        // constructContent.
        tabsLayer = new UniversalPageTabsLayer(new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new BladeTabSelectedContent(I18NKeys.BLADE.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new BladeTabDeselectedContent(I18NKeys.BLADE.getKey());
            }

            @Override
            public Runnable onSelect() {
                // Each selection re-evaluates the chosen content, so switching back to a tab
                // refreshes it rather than showing its last state.
                return () -> {
                    setView(bladeUpgradeTabContent);
                    bladeUpgradeTabContent.reEvaluate();
                };
            }

            @Override
            public Runnable onDeselect() {
                // Nothing happens on deselect; the old content is only detached when setView
                // clears the container.
                return () -> {};
            }
        }, new UniversalPageTabsLayer.IUniversalPageTabInfoProvider() {
            @Override
            public Table getSelectedContent() {
                return new HandleTabSelectedContent(I18NKeys.HANDLE.getKey());
            }

            @Override
            public Table getDeselectedContent() {
                return new HandleTabDeselectedContent(I18NKeys.HANDLE.getKey());
            }

            @Override
            public Runnable onSelect() {
                return () -> {
                    setView(handleUpgradeTabContent);
                    handleUpgradeTabContent.reEvaluate();
                };
            }

            @Override
            public Runnable onDeselect() {
                return () -> {};
            }
        });

        // Added directly to dialog as an actor, outside the panel's cell layout.
        dialog.addActor(tabsLayer);

        // Notification providers are bound by class: the blade tab gets the shovel upgrade
        // provider and the handle tab gets the handle provider.
        tabsLayer.getFirstTab().registerTabNotification(ShovelUpgradeNotificationProvider.class);
        tabsLayer.getSecondTab().registerTabNotification(HandleUpgradeNotificationProvider.class);

    }

    @Override
    protected void constructContent(Table panel) {
        viewContainer = new Table();

        // Both contents are created here and reused; switching tabs moves them in and out of
        // viewContainer.
        bladeUpgradeTabContent = new BladeUpgradeTabContent();
        handleUpgradeTabContent = new HandleUpgradeTabContent();

        panel.add(viewContainer);

        // The blade content is refreshed before it is first shown, the same as selecting the first
        // tab would do.
        bladeUpgradeTabContent.reEvaluate();
        setView(bladeUpgradeTabContent);
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.SHOVEL_UPGRADE.getKey();
    }

    /**
     * clearChildren detaches the previous view, so only one tab content is attached at a time.
     */
    private void setView(Table view) {
        viewContainer.clearChildren();
        viewContainer.add(view);
    }

    public void selectBladeUpgradeTab() {
        tabsLayer.selectFirstTab();
    }

    public void selectHandleUpgradeTab() {
        tabsLayer.selectSecondTab();
    }

    @Override
    protected void initCurrencyArray() {
        topPanelCurrencyArray.add(CustomCurrency.TIER_COIN);
        topPanelCurrencyArray.add(CustomCurrency.BRAVE_COIN);
    }

    @Override
    protected void constructTitleSegment(Table titleSegment) {
        super.constructTitleSegment(titleSegment);

        ILabel description = Labels.make(GameFont.BOLD_20, Color.valueOf("#594a46"),
                I18NKeys.SHOVEL_UPGRADE_DESCRIPTION.getKey());
        description.setEllipsis(true);
        description.setAlignment(Align.center);

        // The fixed 1180 width with ellipsis clips long text, and expand().bottom() pins the line
        // to the bottom of the segment, after whatever super added.
        titleSegment.add(description).width(1180f).expand().bottom().padBottom(16f);
    }

    @Override
    public void show() {
        super.show();
        // Runs on every show, after super.show(), so the blade content checks its ethereal unlock
        // each time the dialog opens, whichever tab is selected.
        bladeUpgradeTabContent.reevaluateEtherealUnlock();
    }

    /**
     * The four header tables differ only in their icon drawable: white for selected, brown for
     * deselected. The cell defaults use a top pad of -20, which shifts icon and title upward.
     */
    public static class BladeTabSelectedContent extends Table {
        public BladeTabSelectedContent(String text) {

            ILabel tabTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), text);
            tabTitle.setAlignment(Align.left);
            tabTitle.setEllipsis(true);

            Image icon = new Image(Resources.getDrawable("ui-shovel-blade-icon-white"));
            icon.setScaling(Scaling.fit);

            pad(0f, 120f, 0f, 50f).defaults().space(21f).padTop(-20f);
            add(icon).size(65, 68f);
            add(tabTitle).growX().left();
        }
    }

    public static class BladeTabDeselectedContent extends Table {
        public BladeTabDeselectedContent(String text) {

            ILabel tabTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), text);
            tabTitle.setAlignment(Align.left);
            tabTitle.setEllipsis(true);

            Image icon = new Image(Resources.getDrawable("ui-shovel-blade-icon-brown"));
            icon.setScaling(Scaling.fit);

            pad(0f, 120f, 0f, 50f).defaults().space(21f).padTop(-20f);
            add(icon).size(65, 68f);
            add(tabTitle).growX().left();
        }
    }

    public static class HandleTabSelectedContent extends Table {
        public HandleTabSelectedContent(String text) {

            ILabel tabTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), text);
            tabTitle.setAlignment(Align.left);
            tabTitle.setEllipsis(true);

            Image icon = new Image(Resources.getDrawable("ui-shovel-handle-icon-white"));
            icon.setScaling(Scaling.fit);

            pad(0f, 120f, 0f, 50f).defaults().space(21f).padTop(-20f);
            add(icon).size(65, 68f);
            add(tabTitle).growX().left();
        }
    }

    public static class HandleTabDeselectedContent extends Table {
        public HandleTabDeselectedContent(String text) {

            ILabel tabTitle = Labels.make(GameFont.STROKED_32, ColorLibrary.WHITE.getColor(), text);
            tabTitle.setAlignment(Align.left);
            tabTitle.setEllipsis(true);

            Image icon = new Image(Resources.getDrawable("ui-shovel-handle-icon-brown"));
            icon.setScaling(Scaling.fit);

            pad(0f, 120f, 0f, 50f).defaults().space(21f).padTop(-20f);
            add(icon).size(65, 68f);
            add(tabTitle).growX().left();
        }
    }
}
