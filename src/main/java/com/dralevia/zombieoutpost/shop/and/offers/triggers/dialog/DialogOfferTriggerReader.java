/*
 * Turns an XML trigger element into dialog-opened or dialog-closed trigger data. It reads the
 * element's "name" attribute and resolves it to a dialog class through DialogManager. Both public
 * entry points share one private resolver, so both handle bad input the same way: they return null
 * instead of trigger data.
 */
package com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.offers.campaigns.triggers.AOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.closed.DialogClosedOfferTriggerData;
import com.dralevia.zombieoutpost.shop.and.offers.triggers.dialog.opened.DialogOpenedOfferTriggerData;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.dialogs.ADialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DialogOfferTriggerReader {

    private static final Logger log = LoggerFactory.getLogger(DialogOfferTriggerReader.class);

    private DialogOfferTriggerReader() {
    }

    public static AOfferTriggerData parseOpen(final XmlReader.Element xml) {
        // The type name passed here appears only in log messages. An element whose name cannot be
        // resolved yields null, never an opened trigger holding a null class.
        final Class<? extends ADialog> dialogClass = parseDialogClass(xml, "dialogOpened");
        if (dialogClass == null) {
            return null;
        }

        return new DialogOpenedOfferTriggerData(dialogClass);
    }

    public static AOfferTriggerData parseClosed(final XmlReader.Element xml) {
        final Class<? extends ADialog> dialogClass = parseDialogClass(xml, "dialogClosed");
        if (dialogClass == null) {
            return null;
        }

        return new DialogClosedOfferTriggerData(dialogClass);
    }

    /**
     * The two failure cases are logged at different levels. A missing "name" attribute is an
     * error, while a name that DialogManager cannot resolve is only a warning.
     */
    private static Class<? extends ADialog> parseDialogClass(final XmlReader.Element xml,
                                                             final String typeName) {
        final String dialogName = xml.getAttribute("name", null);
        if (dialogName == null) {
            log.error("Missing dialog name for {} trigger.", typeName);
            return null;
        }

        final Class<? extends ADialog> dialogClass = DialogManager.getDialogById(dialogName);
        if (dialogClass == null) {
            log.warn("Unresolved dialog name for {} trigger. name='{}'", typeName, dialogName);
            return null;
        }

        return dialogClass;
    }
}
