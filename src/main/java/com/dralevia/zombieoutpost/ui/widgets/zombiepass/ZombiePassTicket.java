/*
 * Ticket header for a zombie-pass track, made of a left ticket piece with a centered, ellipsized
 * name label stacked on it, plus an optional right piece. FREE, PRO and PREMIUM build it from
 * anonymous subclasses that supply the label and the two image paths. setLocked shows the right
 * piece when locked and empties its cell when unlocked.
 */
package com.dralevia.zombieoutpost.ui.widgets.zombiepass;

import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.ui.ColorLibrary;

abstract public class ZombiePassTicket extends Table {

    /**
     * Built once in the constructor and kept so setLocked can put it back into its cell later.
     */
    private final Image tickedSecondPart;
    private final Cell<Image> ticketSecondPartCell;

    /**
     * Private, so the only variants are the three factories. It calls the abstract methods during
     * construction, so overrides must not rely on fields of their own subclass, which are not yet
     * set then.
     */
    private ZombiePassTicket() {
        Image ticketFirstPart = new Image(Resources.getDrawable(getTicketFirstPartPath()), Scaling.fit);
        // Scale and origin change only how the image is drawn: it appears twice as large around
        // its center, while layout still uses the unscaled preferred width.
        ticketFirstPart.setScale(2);
        ticketFirstPart.setOrigin(Align.center);

        tickedSecondPart = new Image(Resources.getDrawable(getTicketSecondPartPath()), Scaling.fit);
        tickedSecondPart.setScale(2);
        tickedSecondPart.setOrigin(Align.center);

        Label nameLabel = getNameLabel();
        nameLabel.setEllipsis(true);

        ticketFirstPart.setZIndex(1);
        tickedSecondPart.setZIndex(0);

        Table nameTable = new Table();
        // The label width is capped at the left piece's preferred width, so a long name is
        // ellipsized instead of widening the ticket.
        nameTable.add(nameLabel).width(ticketFirstPart.getPrefWidth()).padLeft(5).padRight(5);

        // The stack overlays the name table on the left piece, both sized to that piece's width.
        stack(ticketFirstPart, nameTable)
                .width(ticketFirstPart.getPrefWidth());

        // Starts empty, 70 px to the right of the left piece; setLocked fills it.
        ticketSecondPartCell = add().padLeft(70);
    }

    abstract protected Label getNameLabel();

    public void setLocked(boolean locked) {
        if (locked) {
            // setActor appends the image as the last child, so setZIndex(0) then moves it back to
            // be drawn before the other children.
            ticketSecondPartCell.setActor(tickedSecondPart);
            tickedSecondPart.setZIndex(0);
        } else {
            // Unlocking removes the right piece, which leaves an empty padded cell.
            ticketSecondPartCell.setActor(null);
        }
    }

    abstract protected String getTicketFirstPartPath();

    abstract protected String getTicketSecondPartPath();

    /**
     * FREE uses the PRO right-hand image path as its locked piece.
     */
    public static ZombiePassTicket FREE() {
        return new ZombiePassTicket() {
            @Override
            protected Label getNameLabel() {
                ILabel labels = Labels.make(GameFont.BOLD_36, ColorLibrary.DARK_ELECTRIC_BLUE.getColor(), I18NKeys.FREE.getKey());
                labels.setAlignment(Align.center);
                return labels;
            }

            @Override
            protected String getTicketFirstPartPath() {
                return "ui/zombiepass/ui-free-ticket-left";
            }

            @Override
            protected String getTicketSecondPartPath() {
                return "ui/zombiepass/ui-pro-ticket-right";
            }

        };
    }

    public static ZombiePassTicket PRO() {
        return new ZombiePassTicket() {
            @Override
            protected Label getNameLabel() {
                // Unlike FREE, no color is given, so the label uses the default color from
                // Labels.make.
                ILabel labels = Labels.make(GameFont.BOLD_36, I18NKeys.PRO.getKey());
                labels.setAlignment(Align.center);
                return labels;
            }

            @Override
            protected String getTicketFirstPartPath() {
                return "ui/zombiepass/ui-pro-ticket-left";
            }

            @Override
            protected String getTicketSecondPartPath() {
                return "ui/zombiepass/ui-pro-ticket-right";
            }

        };
    }

    public static ZombiePassTicket PREMIUM() {
        return new ZombiePassTicket() {
            @Override
            protected Label getNameLabel() {
                // PREMIUM shows the elite battlepass text, not a "premium" key.
                ILabel labels = Labels.make(GameFont.BOLD_36, I18NKeys.ELITE_BATTLEPASS.getKey());
                labels.setAlignment(Align.center);
                return labels;
            }

            @Override
            protected String getTicketFirstPartPath() {
                return "ui/zombiepass/ui-premium-ticket-left";
            }

            @Override
            protected String getTicketSecondPartPath() {
                return "ui/zombiepass/ui-premium-ticket-right";
            }

        };
    }
}
