/*
 * Provides the pooled server-list row for a realm: its name, global level and a full or new badge,
 * with a click flow that travels to that realm. A click on a full realm that is not own only shows
 * an info dialog. Otherwise a confirm dialog appears, and confirming asks NewGameAuth to log into
 * the other realm. A successful response is decoded from its access token and handed to
 * ServerSwitchSystem on the render thread. Subclasses reshape the row through initVariables and
 * the construct methods, which buildInner calls in that order.
 */
package com.dralevia.zombieoutpost.ui.widgets.realm;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Align;
import com.dralevia.engine.EngineGameAdapter;
import com.dralevia.engine.api.API;
import com.dralevia.engine.fonts.Labels;
import com.dralevia.engine.gameauth.GameAuthErrorCodes;
import com.dralevia.engine.gameauth.GameAuthHttpResponseCallback;
import com.dralevia.engine.gameauth.JwtUtils;
import com.dralevia.engine.gameauth.NewGameAuth;
import com.dralevia.engine.gameauth.data.GameAccount;
import com.dralevia.engine.gameauth.data.dto.UniversalAccountDTO;
import com.dralevia.engine.gameauth.payloads.GameAuthLoginToRealmResponse;
import com.dralevia.engine.localization.ILabel;
import com.dralevia.engine.localization.Localization;
import com.dralevia.engine.logic.data.ASaveData;
import com.dralevia.engine.logic.utils.Squircle;
import com.dralevia.engine.pooling.Pooling;
import com.dralevia.engine.realm.RealmDataModel;
import com.dralevia.zombieoutpost.data.SaveData;
import com.dralevia.zombieoutpost.localization.GameFont;
import com.dralevia.zombieoutpost.localization.I18NKeys;
import com.dralevia.zombieoutpost.logic.ServerSwitchSystem;
import com.dralevia.zombieoutpost.ui.ColorLibrary;
import com.dralevia.zombieoutpost.ui.buttons.OffsetButton;
import com.dralevia.zombieoutpost.ui.dialogs.ConfirmDialog;
import com.dralevia.zombieoutpost.ui.dialogs.InfoDialog;

public class ServerRowWidget extends OffsetButton {

	protected ILabel nameLabel;
	protected ILabel globalLevelLabel;
	protected Table fullBadge;
	protected Table newBadge;

	/**
	 * Empty cell that update() fills with either the full or the new badge; subclasses must assign
	 * it in constructStatusOverlay.
	 */
	protected Cell<?> badgeCell;

	static {
		Pooling.WIDGET_POOL.addPool(ServerRowWidget::new, ServerRowWidget.class);
	}

	protected RealmDataModel data;
	/**
	 * Game account id passed to the server switch flow; it is only assigned when travelling to an
	 * own realm.
	 */
	private String gameAccountID = null;

	public RealmDataModel getData () {
		return data;
	}

	public ServerRowWidget () {
		build(Style.WHITE_GRAY_40_20);
		setOffset(40);

		setOnClick(() -> {
			// Full and own flags are read at click time from the model bound by setData, so a row
			// must have data before it can be clicked.
			boolean isFull = data.isFull();
			boolean own = data.isOwn();
			if (isFull && !own) {
				InfoDialog.show("Server Full", "This server is full and no more accepting new players", "Ok");
			} else {

				String travelMessage = I18NKeys.TRAVELING_WILL_RESTART_INFO.getKey();
				if (own) {
					travelMessage = I18NKeys.TRAVELLING_WILL_RESTART_OWN_INFO.getKey();
				}

				ConfirmDialog.show(I18NKeys.TRAVEL_TO_SERVER.getKey(), travelMessage, I18NKeys.TRAVEL.getKey(), I18NKeys.CANCEL.getKey(), new ConfirmDialog.ConfirmHandlerAdapter() {

					@Override
					public void confirm() {
						if (own) {
							// find the existing game account for this realm
							ASaveData saveData = API.get(ASaveData.class);

							// There is no break here, so if several accounts share the realm, the
							// last match in the list is used.
							for (GameAccount account : saveData.getUniversalAccount().getGameAccounts()) {
								if (account.getRealmId().equals(data.getRealmId())) {
									gameAccountID = account.getGameAccountId();
								}
							}
						}

						// The running application listener is cast to reach the auth state
						// machine, which holds the NewGameAuth client.
						EngineGameAdapter engineGameAdapter = (EngineGameAdapter)Gdx.app.getApplicationListener();
						NewGameAuth newGameAuth = engineGameAdapter.getGameAuthStateMachine().getNewGameAuth();

						GameAuthHttpResponseCallback<NewGameAuth.ResponseModel> responseCallback = new GameAuthHttpResponseCallback<NewGameAuth.ResponseModel>() {

							private CharSequence errorTitle;
							private CharSequence errorMessage;

							@Override
							public void onResponse (NewGameAuth.ResponseModel response) {
								NewGameAuth.ResponseDataModel data = response.getData();

								String accessToken = data.getAccessToken();

								// The access token's payload is decoded into the universal account
								// data that the realm login response is built from.
								UniversalAccountDTO universalAccountDTO = JwtUtils.decodePayload(accessToken, UniversalAccountDTO.class);

								GameAuthLoginToRealmResponse gameAuthLoginToRealmResponse = GameAuthLoginToRealmResponse.from(universalAccountDTO);

								// The switch flow is posted to the libGDX render thread because
								// the HTTP callback may arrive on another thread.
								Gdx.app.postRunnable(() -> {
									ServerSwitchSystem serverSwitchSystem = API.get(ServerSwitchSystem.class);

									serverSwitchSystem.startFlow(ServerRowWidget.this.data, gameAccountID, gameAuthLoginToRealmResponse);
								});

							}

							@Override
							public void onFail (NewGameAuth.ResponseModel response, GameAuthErrorCodes errorCode, int requestId) {
								Gdx.app.postRunnable(() -> {
									// Title and message are kept in fields so onRetry can show the
									// same error again; the message stays empty unless the
									// response carries one.
									this.errorTitle = I18NKeys.FAILED_TO_TRAVEL.getKey();
									this.errorMessage = "";

									NewGameAuth.ResponseDataModel data = response == null ? null : response.getData();

									String message = data == null ? null : data.getMessage();
									if (message != null) {
										this.errorMessage = message;
									}

									InfoDialog.show(this.errorTitle, this.errorMessage, I18NKeys.OK.getKey());
								});


							}

							@Override
							public void onRetry (int count) {
								Gdx.app.postRunnable(() -> {
									// Nothing is shown on a retry until a failure has set both
									// title and message.
									if (this.errorTitle == null) {
										return;
									}
									if (this.errorMessage == null) {
										return;
									}

									InfoDialog.show(this.errorTitle, this.errorMessage, I18NKeys.OK.getKey());
								});

							}

						};
						// The realm id is taken from the outer widget because the response
						// callback declares its own local named data.
						newGameAuth.loginToOtherRealm(ServerRowWidget.this.data.getRealmId(), responseCallback);
					}
				});
			}
		});
	}

	@Override
	protected void buildInner (Table outerContent) {
		initVariables();

		Table mainInfoSegment = constructMainInfoSegment();
		Table statusOverlay = constructStatusOverlay();

		// The status overlay is added as a child actor, not a cell, so it fills the padded row and
		// draws its badge over the right side.
		outerContent.padLeft(30).padRight(16).padBottom(13).padTop(13);
		outerContent.add(mainInfoSegment).grow();
		outerContent.addActor(statusOverlay);

	}

	protected void initVariables () {
		nameLabel = Labels.make(GameFont.BOLD_28, Color.valueOf("#49403d"));
		nameLabel.setAlignment(Align.left);
		nameLabel.setEllipsis(true);
		fullBadge = constructFullBadge();
		newBadge = constructNewBadge();
		globalLevelLabel = Labels.make(GameFont.BOLD_20, Color.valueOf("#707070"), I18NKeys.GLOBAL_LEVEL_N.getKey());
		Localization localization = API.get(Localization.class);
		CharSequence translatedKey = localization.getTranslatedKey(I18NKeys.NONE.getKey());
		// The level text starts with the translated "none" value until setGlobalLevel formats a
		// real level.
		globalLevelLabel.format(translatedKey);
	}

	protected Table constructMainInfoSegment () {
		Table content = new Table();
		content.left().defaults().left().expandX();
		content.add(this.nameLabel).top().width(500f);
		content.row();
		content.add(this.globalLevelLabel).bottom();
		return content;
	}

	protected Table constructStatusOverlay () {
		Table content = new Table();
		content.setFillParent(true);
		content.defaults().right().expand().pad(16);
		badgeCell = content.add().minWidth(170).height(46).top();
		return content;
	}

	public void setData (RealmDataModel data) {
		this.data = data;
		String realmId = data.getRealmId();
		// The display name is the text after the last dot, e.g. "eu.west.7" shows "7"; with no
		// dot, lastIndexOf gives -1 and the whole id is kept.
		realmId = realmId.substring(realmId.lastIndexOf('.') + 1);
		nameLabel.setText(realmId);
		update();

		String realm = API.get(SaveData.class).getCurrentGameAccount().getRealmId();
		// The row for the realm of the current game account is made untouchable, so the player
		// cannot travel to the realm they are already on.
		if (data.getRealmId().equals(realm)) {
			setTouchable(Touchable.disabled);
		} else {
			setTouchable(Touchable.enabled);
		}
	}

	private void update () {
		if (data.isFull()) {
			badgeCell.setActor(this.fullBadge);
		} else {
			badgeCell.setActor(this.newBadge);
		}
	}

	private Table constructFullBadge () {
		ILabel text = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.FULL.getKey());
		text.setAlignment(Align.center);

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#db7676")));
		table.add(text).padRight(10).padLeft(10).growX();
		return table;
	}

	private Table constructNewBadge () {
		ILabel text = Labels.make(GameFont.BOLD_22, ColorLibrary.WHITE.getColor(), I18NKeys.NEW.getKey());
		text.setAlignment(Align.center);

		Table table = new Table();
		table.setBackground(Squircle.SQUIRCLE_15.getDrawable(Color.valueOf("#5e8b4a")));
		table.add(text).padRight(10).padLeft(10).growX();
		return table;
	}
}
