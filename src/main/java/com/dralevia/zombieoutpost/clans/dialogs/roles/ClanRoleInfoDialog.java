/*
 * Builds a scrollable dialog with one description card for each clan role. Each card shows the
 * role's title over its badge, the role's description, and, when the role's config data has a
 * non-negative limit, a "current/limit" pill. The member count for that pill comes from
 * ClansManager. The list is refilled by setData, which empties the container and then obtains
 * pooled cards from Pooling.WIDGET_POOL. setData runs in the constructor, and show runs it again
 * only for instances of exactly this class.
 */
package com.dralevia.zombieoutpost.clans.dialogs.roles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.PressableTable;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.resources.Resources;
import com.dralevia.engine.ui.widgets.CustomScrollPane;
import com.dralevia.engine.utils.MiscUtils;
import com.dralevia.zombieoutpost.clans.ClanRole;
import com.dralevia.zombieoutpost.clans.ClanRoleConfigData;
import com.dralevia.zombieoutpost.clans.ClanRolesGameData;
import com.dralevia.zombieoutpost.clans.ClansManager;
import com.dralevia.zombieoutpost.data.game.GameData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.WidgetLibrary;
import com.dralevia.zombieoutpost.ui.dialogs.AUniversalDialog;
import com.dralevia.zombieoutpost.ui.widgets.WidgetsContainer;

public class ClanRoleInfoDialog extends AUniversalDialog {

    protected Cell<CustomScrollPane> contentCell;
    protected WidgetsContainer<ClanRoleDescriptionWidget> roleDescriptionWidgetsContainer;

    public ClanRoleInfoDialog() {
        setData();
    }

    @Override
    public void show() {
        // The exact-class check means a subclass skips this refresh on show. A subclass must call
        // setData itself when it wants fresh cards.
        if(this.getClass() == ClanRoleInfoDialog.class) {
            setData();
        }

        super.show();
    }

    @Override
    protected String getDialogTitle() {
        return I18NKeys.ROLE_PERMISSIONS.getKey();
    }

    @Override
    protected void constructContent(Table contentTable) {
        // The container is created here, and setData and setEmpty dereference it. Both therefore
        // depend on constructContent having run before the constructor's own setData call.
        roleDescriptionWidgetsContainer = new WidgetsContainer<>(1, 25);
        roleDescriptionWidgetsContainer.pad(48, 20, 0, 20)
                .defaults().width(1258).minHeight(167);

        // The scroll pane width of 1298 equals the card width of 1258 plus the container's 20 left
        // and 20 right padding.
        contentCell = contentTable.add(WidgetLibrary.SCROLL_PANE(roleDescriptionWidgetsContainer)).size(1298, 1550).pad(0, 15, 0, 15);
        contentCell.padBottom(65);
    }

    /**
     * This is an override point that picks which card class setData requests from
     * Pooling.WIDGET_POOL, so a subclass can supply its own card type.
     */
    protected Class<? extends ClanRoleDescriptionWidget> getRoleDescriptionWidgetClass() {
        return ClanRoleDescriptionWidget.class;
    }

    public void setData() {
        // The previous cards are released first, so repeated calls do not pile up duplicate cards.
        setEmpty();

        // One card is created for each ClanRole constant, in declaration order.
        for (ClanRole role : ClanRole.values()) {
            ClanRoleDescriptionWidget widget = Pooling.WIDGET_POOL.obtain(getRoleDescriptionWidgetClass());
            widget.setData(role);
            roleDescriptionWidgetsContainer.add(widget);
        }

    }

    public void setEmpty() {
        roleDescriptionWidgetsContainer.freeChildren();
    }

    /**
     * A pressable card for one ClanRole. setData fills in the title, badge, description and limit
     * pill, and setEmpty resets every field to blank with a zero-size badge so the card can be
     * reused from the pool. The role limit is read from GameData's role configs, and the current
     * count is read from ClansManager.
     */
    public static class ClanRoleDescriptionWidget extends PressableTable {
        private static final Color ROLE_DESCRIPTION_COLOR = Color.valueOf("#453735");
        private static final Color ROLE_LIMIT_BACKGROUND_COLOR = Color.valueOf("#aea29acc");
        private ClanRole clanRole;
        private final ILabel roleDescriptionLabel;
        private final ILabel roleLimitLabel;
        private final ILabel roleTitle;
        private final Image roleBadge;
        private final Cell<Image> roleBadgeCell;
        protected final Table roleLimitTable;

        static {
            // The factory is registered when the class is initialised, which lets
            // Pooling.WIDGET_POOL.obtain(ClanRoleDescriptionWidget.class) build new instances.
            Pooling.WIDGET_POOL.addPool(ClanRoleDescriptionWidget::new, ClanRoleDescriptionWidget.class);
        }

        public ClanRole getClanRole() {
            return clanRole;
        }

        public ClanRoleDescriptionWidget() {
            setPressedScale(0.98f);
            roleDescriptionLabel = Labels.make(GameFont.BOLD_22, ROLE_DESCRIPTION_COLOR);
            roleDescriptionLabel.setWrap(true);
            roleDescriptionLabel.setAlignment(Align.center);
            roleLimitLabel = Labels.make(GameFont.BOLD_24, ROLE_DESCRIPTION_COLOR);
            roleLimitLabel.setAlignment(Align.right);

            roleTitle = Labels.make(GameFont.STROKED_20);

            roleBadge = new Image();
            roleBadge.setScaling(Scaling.fit);

            Table innerContentTable = new Table();
            // This table fills badgeWrapper and is added there as a plain actor, not as a cell, so
            // the title is drawn over the badge instead of beside it.
            innerContentTable.setFillParent(true);

            innerContentTable.add(roleTitle).padBottom(30);

            Table badgeWrapper = new Table();

            roleBadgeCell = badgeWrapper.add(roleBadge);

            badgeWrapper.addActor(innerContentTable);

            roleLimitTable = new Table();
            roleLimitTable.setBackground(Squircle.SQUIRCLE_20.getDrawable(ROLE_LIMIT_BACKGROUND_COLOR));
            roleLimitTable.setTouchable(Touchable.disabled);
            roleLimitTable.add(roleLimitLabel).pad(1, 20, 1, 22);
            // The pill stays hidden until applyRoleLimit finds a usable limit.
            roleLimitTable.setVisible(false);

            setBackground(Squircle.SQUIRCLE_60.getDrawable(Color.valueOf("#dccbc1")));

            // The 120 top padding leaves room for the badge wrapper. That wrapper is anchored at
            // the top with a padTop of -20, so it sits above the description.
            this.pad(120, 0, 30, 0);
            this.add(roleDescriptionLabel).width(1036);

            UIUtils.wrap(badgeWrapper, this).top().padTop(-20);
            UIUtils.wrap(roleLimitTable, this).top().right().padTop(25).padRight(25);
        }

        public void setData(ClanRole role) {
            // A null role is ignored and leaves the card's current content unchanged.
            if (role == null) return;
            setEmpty();

            this.clanRole = role;
            roleDescriptionLabel.setText(role.getDescription());

            roleTitle.setText(role.getTitle());

            roleBadge.setDrawable(Resources.getDrawable(role.getBadgeDrawablePath()));
            // The badge cell is sized at 1.3 times the drawable's preferred size. For example, a
            // 100x80 badge gets a 130x104 cell.
            roleBadgeCell.size(roleBadge.getPrefWidth() * 1.3f, roleBadge.getPrefHeight() * 1.3f);

            applyRoleLimit(role);
        }

        public void setEmpty() {
            clanRole = null;
            roleDescriptionLabel.setText("");
            roleLimitLabel.setText("");

            roleLimitTable.setVisible(false);

            roleTitle.setText("");
            roleBadge.setDrawable(null);
            // A zero-size cell keeps an empty card from reserving space for a badge.
            roleBadgeCell.size(0, 0);
        }

        private void applyRoleLimit(ClanRole role) {
            ClanRoleConfigData data = getRoleConfigData(role);
            // A missing config or a negative limit hides the pill. A limit of 0 is still shown,
            // for example as "2/0".
            if(data == null || data.getLimit() < 0) {
                roleLimitTable.setVisible(false);
                return;
            }

            int currentCount = getCurrentRoleCount(role);
            // With 3 members in the role and a limit of 5, the label reads "3/5".
            roleLimitLabel.setText(MiscUtils.append(currentCount, "/", data.getLimit()));
            roleLimitTable.setVisible(true);
        }

        /**
         * Moves this card above its siblings, then moves the pill's parent to the front as well.
         * The pill is attached through UIUtils.wrap, so its parent may differ from this card.
         */
        protected void bringRoleWidgetToFront() {
            toFront();

            if (roleLimitTable.getParent() != null) {
                roleLimitTable.getParent().toFront();
            }
        }

        /**
         * Returns null as soon as any link is missing: the role, GameData, the clans data or the
         * roles data. Otherwise it looks up the config by role id.
         */
        private ClanRoleConfigData getRoleConfigData(ClanRole role) {
            if (role == null) return null;

            GameData gameData = GameData.get();
            if (gameData == null || gameData.getClansGameData() == null) return null;

            ClanRolesGameData rolesGameData = gameData.getClansGameData().getRolesGameData();
            if (rolesGameData == null) return null;

            return rolesGameData.getRoleConfigsById().get(role.getRoleId());
        }

        /**
         * Falls back to 0 when there is no ClansManager or no role.
         */
        private int getCurrentRoleCount(ClanRole role) {
            ClansManager clansManager = ClansManager.get();
            if (clansManager == null || role == null) return 0;

            return clansManager.getClanRoleMemberCount(role.getRoleId());
        }
    }
}
