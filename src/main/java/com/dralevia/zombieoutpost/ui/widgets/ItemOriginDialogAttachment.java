/*
 * Builds the attachment card shown in an item origin dialog: a bordered card holding a wrapped
 * text label and a navigation button, with the subclass chosen from the runtime type of the data
 * passed to make. Factory maps each data class to a widget constructor and falls back to
 * DefaultWidget, then hands the data to the new widget through setData. The base constructor
 * builds the button through the abstract constructNavigationButton and wires it to
 * getOnNavigateButtonClickedRunnable, so subclasses shape both the button and its click action.
 * The constructor leaves the wrapper empty, so callers pick a layout afterward with setRowView or
 * setColumnView.
 */
package com.dralevia.zombieoutpost.ui.widgets;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Scaling;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.resources.Resources;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ItemOriginInfoDialogAttachmentManager;
import com.dralevia.zombieoutpost.logic.sourcetargetsystem.ANavigator;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.DialogManager;
import com.dralevia.zombieoutpost.ui.buttons.JuicyTextButton;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.buttons.TextOffsetButton;
import com.dralevia.zombieoutpost.ui.widgets.characeter.avatar.HowToGetDialog;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ItemOriginDialogAttachment {

	public static Widget make(ItemOriginInfoDialogAttachmentManager.Data data) {
		return Factory.make(data);
	}

	private static final class Factory {

		public interface AttachmentWidgetFactory {
			Widget create();
		}
		
		/**
		 * Keys are exact runtime classes and make looks them up with getClass, so a subclass of a
		 * registered data type is not matched and gets the default widget.
		 */
		private static final ObjectMap<Class<? extends ItemOriginInfoDialogAttachmentManager.Data>, AttachmentWidgetFactory> factories = new ObjectMap<>();

		static {
			// Both flagship data types map to the same widget class.
			register(ItemOriginInfoDialogAttachmentManager.FlagshipData.class, FlagshipEventWidget::new);
			register(ItemOriginInfoDialogAttachmentManager.FlagshipEventData.class, FlagshipEventWidget::new);
			register(ItemOriginInfoDialogAttachmentManager.EventData.class, EventWidget::new);
		}

		private static <T extends ItemOriginInfoDialogAttachmentManager.Data> void register(Class<T> keyClass, AttachmentWidgetFactory factory) {
			factories.put(keyClass, factory);
		}

		public static Widget make(ItemOriginInfoDialogAttachmentManager.Data data) {
			final AttachmentWidgetFactory factory = factories.get(data.getClass());
			Widget instance;
			if (factory == null) {
				instance = new DefaultWidget();
			} else {
				instance = factory.create();
			}
			// setData runs after construction, so the button already exists when data arrives;
			// through the raw Widget type this call is unchecked and relies on each registered
			// data class being paired with a widget that accepts it.
			instance.setData(data);
			return instance;
		}
	}

	public static abstract class Widget<T extends ItemOriginInfoDialogAttachmentManager.Data> extends BorderedTable {
		private static final Logger log = LoggerFactory.getLogger(Widget.class);
		protected final ILabel label;
		protected final OffsetButton navigationButton;
		private final Table wrapper;
		protected T data;

		private Widget() {
			setPressedScale(1);
			this.set(Squircle.SQUIRCLE_50.getDrawable(ColorLibrary.WHITE.getColor()), Squircle.SQUIRCLE_50_BORDER.getDrawable(Color.valueOf("#bebab7")));
			pad(50f);

			label = Labels.make(GameFont.STROKED_24);
            label.setAlignment(Align.center);
			label.setWrap(true);
			navigationButton = constructNavigationButton();
			navigationButton.setOnClick(getOnNavigateButtonClickedRunnable());
			wrapper = new Table();
			wrapper.setBackground(Squircle.SQUIRCLE_40.getDrawable(Color.valueOf("#bebab7")));
			wrapper.pad(5f, 10f, 5f, 5f).defaults().space(15f);
			// The wrapper is the card's only cell; the label and button are placed inside it by
			// setRowView or setColumnView.
			add(wrapper).grow();
		}

		public Table getWrapper() {
			return wrapper;
		}

		/**
		 * Label and button side by side; clearChildren first lets the two view methods be switched
		 * without leaving duplicate cells.
		 */
		public void setRowView(){
			wrapper.clearChildren();
			wrapper.add(label).growX();
			wrapper.add(navigationButton).size(360f, 160f);
		}

		/**
		 * Same as setRowView, but the button goes on its own row under the label.
		 */
		public void setColumnView(){
			wrapper.clearChildren();
			wrapper.add(label).growX();
			wrapper.row();
			wrapper.add(navigationButton).size(360f, 160f);
		}

		protected void setData(T data){
			this.data = data;
			label.setText(data.createText());
		}

		/**
		 * The returned runnable reads data at click time, not when it is built, so the button can
		 * be wired before setData runs; missing data or a missing navigator is logged and the
		 * click does nothing.
		 */
		protected Runnable getOnNavigateButtonClickedRunnable(){
			return () -> {
				if(data == null) {
					log.error("Failed to open navigate because data was null");
					return;
				}

				ANavigator navigator = data.getNavigator();
				if(navigator == null) {
					log.error("Failed to open navigate because navigator was null");
					return;
				}

				navigator.tryNavigate();
			};
		}

		protected abstract OffsetButton constructNavigationButton();
	}

	public static class EventWidget extends Widget<ItemOriginInfoDialogAttachmentManager.EventData> {
		private static final Logger log = LoggerFactory.getLogger(EventWidget.class);
		/**
		 * A separate field from the base class's data; only this one is set by setData here and
		 * read by this class's click handler.
		 */
		private ItemOriginInfoDialogAttachmentManager.EventData data;

		public EventWidget(){
			super();
			// setData here does not call the base version, so this key text stays on the label
			// instead of text created from the data.
			label.setText(I18NKeys.EVENT_EXCLUSIVE.getKey());
		}

		@Override
		public void setData(ItemOriginInfoDialogAttachmentManager.EventData data) {
			this.data = data;
		}

		@Override
		protected OffsetButton constructNavigationButton() {
			JuicyTextButton button = new JuicyTextButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.BOLD_32, I18NKeys.HOW_TO_GET.getKey());
			button.setEnabledLabelColor(Color.valueOf("#9e5f24"));
			button.getShadow().setAlpha(0f);
			return button;
		}

		/**
		 * The base constructor installs this override, so clicks open the how-to-get dialog filled
		 * with the event data instead of using a navigator.
		 */
		@Override
		protected Runnable getOnNavigateButtonClickedRunnable() {
			return () -> {
				if(data == null){
					log.error("Failed to open navigate because data was null");
					return;
				}
				HowToGetDialog dialog = DialogManager.get(HowToGetDialog.class);
				dialog.setData(data);
				DialogManager.show(dialog);
			};
		}
	}

	public static class FlagshipEventWidget extends Widget<ItemOriginInfoDialogAttachmentManager.FlagshipData> {

		public FlagshipEventWidget(){
			super();
		}


		@Override
		protected OffsetButton constructNavigationButton() {
			TextOffsetButton button = new TextOffsetButton(OffsetButton.Style.YELLOW_JUICY_50_20, GameFont.BOLD_32, I18NKeys.SHOW.getKey());
			button.setEnabledLabelColor(Color.valueOf("#9e5f24"));
			return button;
		}
	}

	public static class DefaultWidget extends Widget<ItemOriginInfoDialogAttachmentManager.Data>{

		private Image buttonIcon;

		public DefaultWidget(){
			super();
		}

		@Override
		protected void setData(ItemOriginInfoDialogAttachmentManager.Data data) {
			super.setData(data);

			final String constructedPath = data.constructIconPath();
			// A null or empty path leaves the icon with no drawable.
			final Drawable icon = constructedPath == null || constructedPath.isEmpty() ? null : Resources.getDrawable(constructedPath);
			// buttonIcon is only assigned in buildInner of the button made by
			// constructNavigationButton, so that must have run before setData.
			buttonIcon.setDrawable(icon);
		}

		@Override
		protected OffsetButton constructNavigationButton() {
			return new OffsetButton(OffsetButton.Style.YELLOW_JUICY_50_20) {

				@Override
				protected void buildInner(Table wrapper) {
					ILabel goToLabel = Labels.make(GameFont.BOLD_32, I18NKeys.GO_TO.getKey());
					goToLabel.setColor(Color.valueOf("#9e5f24"));
					buttonIcon = new Image();
					buttonIcon.setScaling(Scaling.fit);
					wrapper.add(goToLabel);
					wrapper.add(buttonIcon).size(90f).spaceLeft(25f);
				}
			};
		}
	}
}
