/*
 * A pooled team slot component that adds a red close button at its top-right corner. setData
 * records the slot's user id and shows the button only when that id is non-empty. A click passes
 * that id to the onRemove consumer. setEmpty clears the id, drops the consumer and hides the
 * button, so an owner has to set onRemove again after each reset.
 */
package com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.editcomposition;

import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionLoadoutComponent;
import com.dralevia.zombieoutpost.clans.dialogs.war.teamcomposition.ClanTeamCompositionLoadoutContainer;
import com.dralevia.zombieoutpost.ui.UIUtils;
import com.dralevia.zombieoutpost.ui.buttons.IconOffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;

import java.util.function.Consumer;

public class ClanTeamCompositionRemovableComponent extends ClanTeamCompositionLoadoutComponent {

    private final IconOffsetButton removeButton;
    private Consumer<String> onRemove;
    /**
     * Copy of the user id taken in setData; the click handler reads this field rather than the
     * data object.
     */
    private String boundUserId;

    static {
        // Registers a factory with the widget pool, which obtainComponent in the loadout widget
        // relies on.
        Pooling.WIDGET_POOL.addPool(ClanTeamCompositionRemovableComponent::new, ClanTeamCompositionRemovableComponent.class);
    }

    public void setOnRemove(Consumer<String> onRemove) {
        this.onRemove = onRemove;
    }

    public ClanTeamCompositionRemovableComponent() {
        super();

        OffsetButton.Style style = OffsetButton.Style.RED_JUICY_30_6;
        removeButton = new IconOffsetButton(style, "ui-close-icon") {
            @Override
            protected void buildInner(Table mainTable) {
                icon = new Image(iconDrawable, Scaling.fit);
                iconCell = mainTable.add(icon).grow().pad(10);
            }
        };

        removeButton.setOnClick(() -> {
            // Removal needs both a listener and a non-empty id, so clicking an empty slot does
            // nothing.
            if (onRemove != null && boundUserId != null && !boundUserId.isEmpty()) {
                onRemove.accept(boundUserId);
            }
        });

        // Overlaid at the top-right and pulled 15 units outward on both axes, so it hangs over the
        // corner.
        UIUtils.wrap(removeButton, this).size(76f, 75f).expand().top().right().padTop(-15).padRight(-15);
    }

    @Override
    public void setData(ClanTeamCompositionLoadoutContainer.Data data) {
        super.setData(data);
        // Null data gives a null id, which hides the button.
        boundUserId = data == null ? null : data.getUserId();
        removeButton.setVisible(boundUserId != null && !boundUserId.isEmpty());
    }

    @Override
    public void setEmpty() {
        super.setEmpty();
        boundUserId = null;
        onRemove = null;
        // The null check keeps setEmpty from failing if it runs before the constructor has
        // assigned removeButton.
        if (removeButton != null) removeButton.setVisible(false);
    }
}
