/*
 * Lets a cost button be declared in an XML scene layout. The constructor builds it with the green
 * mid style and the bold 36 font. initFromXML then applies the element's optional style and font,
 * rebuilds the button and sets its cost from the element's first child.
 */
package com.dralevia.zombieoutpost.ui.uixscene;

import com.badlogic.gdx.utils.XmlReader;
import com.dralevia.engine.data.Cost;
import com.dralevia.engine.sceneuix.UIXElement;
import com.dralevia.engine.sceneuix.UIXException;
import com.dralevia.engine.sceneuix.UIXScene;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.ui.buttons.EasyCostButton;
import com.dralevia.zombieoutpost.ui.buttons.EasyOffsetButton;

import java.util.Locale;

public class UIXCostButton extends EasyCostButton implements UIXElement<UIXCostButton> {

    public UIXCostButton() {
        super(false, EasyOffsetButton.Style.GREEN_MID, GameFont.BOLD_36);
    }

    @Override
    public void initFromXML(UIXScene scene, XmlReader.Element self) throws UIXException {
        String stringStyle = self.getAttribute("style", "green_mid");
        String stringFont = self.getAttribute("font", "bold_36");

        // Attribute text is upper-cased with Locale.ROOT to match the enum constant names, so
        // "green_mid" becomes GREEN_MID; an unknown name makes valueOf throw
        // IllegalArgumentException.
        this.style = EasyOffsetButton.Style.valueOf(stringStyle.toUpperCase(Locale.ROOT));
        this.font = GameFont.valueOf(stringFont.toUpperCase(Locale.ROOT));

        // The style and font fields are assigned first so the rebuild uses the values from the
        // XML.
        build(this.style);

        setCost(Cost.make(self.getChild(0)));
    }

    @Override
    public UIXCostButton view() {
        return this;
    }
}
