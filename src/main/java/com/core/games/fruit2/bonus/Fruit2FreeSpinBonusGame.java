/*
 * Runs free spins and hosts a Fruit2BonusGame that startBonus() shows on top of them. The bonus
 * game's listener events are passed on to this game's listener. When the bonus closes, the balance
 * is copied from the bonus game, the bonus game is hidden, touch on the main field is restored and
 * the remaining winning data is shown. The number of free spins comes from the shared bonus data.
 */
package com.core.games.fruit2.bonus;

import android.graphics.Color;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.engine.utils.primitives.Dimensions;
import com.core.games.fruit2.Fruit2MainFieldListener;
import com.core.games.fruit2.data.Fruit2BonusDataSource;
import com.core.games.fruit2.data.Fruit2FreeSpinDataSource;
import com.core.games.listeners.OnGameListener;
import com.core.games.shared.Game;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;

import java.util.ArrayList;
import java.util.List;

import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.opengl.font.IFont;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class Fruit2FreeSpinBonusGame extends FreeSpinsBonusGame {

	/**
	 * The bonus game is loaded together with this game, under the same keyword, and reused each
	 * time startBonus() runs.
	 */
	private Fruit2BonusGame mBonusGame = new Fruit2BonusGame();
	
	/**
	 * Forwards the bonus game's events, except setMessage, to this game's listener.
	 */
	private final OnGameListener mBonusGameListener = new OnGameListener() {

		@Override
		public void onWin(final double prize) {
			mOnGameListener.onWin(prize);
		}

		@Override
		public void onStartPick() {
			mOnGameListener.onStartPick();
		}

		@Override
		public void setMessage(final String message) {
			
		}

		@Override
		public void onResetState() {
			mOnGameListener.onResetState();
		}

		@Override
		public void onPrepareBonus(final double prize) {
			mOnGameListener.onPrepareBonus(prize);
		}

		@Override
		public void onLose() {
			mOnGameListener.onLose();
		}

		@Override
		public void onFail(final Throwable e) {
			mOnGameListener.onFail(e);
			
		}

		@Override
		public void onClose(final boolean isWin, final Game game) {
			// Carries the bonus game's balance over before hiding it, then restores main field
			// touch, which had been handed to the bonus game.
			mDataSource.setBalance(game.getDataSource().getBalance());
			game.hide();
			mMainField.registerTouchAreas(mScene);
	 		
			showNextWinningData(false);
		}
	};
	
	@Override
	protected MainField createMainField(final Area area) {
		return new MainField(mActivity, area.getWidth(), area.getHeight(), area, mGameHolder);
	}

	@Override
	protected FreeSpinDataSource createDataSource() {
		return new Fruit2FreeSpinDataSource();
	}

	@Override
	protected IFont createFont() {
		return mActivity.getComponentFactory().createFont(30, Color.rgb(190, 45, 144), 1);
	}

	@Override
	protected void onPrepare() {
		// Both counters start at the spin count that the shared bonus data holds.
		mSpinsPerBonus = Fruit2BonusDataSource.getSpins();
		mTotalSpinCount = mSpinsPerBonus;
		mMainField.setOnMainFieldActionListener(new Fruit2MainFieldListener(this));
	}

	@Override
	protected void onSpin() {
		
	}

	@Override
	public void load(SlotActivity activity) {
		super.load(activity);
		
		mBonusGame.setKeyword(mKeyword);
		mBonusGame.load(activity);
	}

	/**
	 * Shows the bonus game after one second; its timer unregisters itself so it runs once.
	 */
	public void startBonus() {
		// Hard coded time
		registerUpdateHandler(new TimerHandler(1f, new ITimerCallback() {
			
			@Override
			public void onTimePassed(TimerHandler pTimerHandler) {
				mActivity.runOnUpdateThread(new Runnable() {
					@Override
					public void run() {
						// reset() and reload() must come before show(), so prepare() builds from
						// fresh state and loaded textures.
						mBonusGame.reset();

						mBonusGame.reload(mActivity);
						mBonusGame.show(mScene, mParent, mGameHolder.getDataSource(), mActivity, mBonusGameListener);
					}
				});
				unregisterUpdateHandler(pTimerHandler);
			}
		}));
	}

	@Override
	protected List<EntityLoaderHolder> getLoaderList() {
		List<EntityLoaderHolder> list = new ArrayList<EntityLoaderHolder>();

		list.add(new EntityLoaderHolder("freeGame", new IEntityLoader() {

			@Override
			public void onLoadEntity(String entityName, Attributes attrs) {
				mBackground = loadTexture(attrs, "background");
				mStartDelay = SAXUtils.getIntAttribute(attrs, "startDelay", 5000);
			}
		}));

		list.add(new EntityLoaderHolder("welcomeArea", new IEntityLoader() {
			 @Override
			 public void onLoadEntity(String entityName, Attributes attrs) {
				 mWelcomeArea = new Area(new Coordinate(attrs), new Dimensions(attrs));
			 }
		}));

		// Each "texture" entry adds a texture whose file path is resolved against the current game
		// path.
		list.add(new EntityLoaderHolder("texture", new IEntityLoader() {
			@Override
			public void onLoadEntity(final String entityName, final Attributes pAttributes) {
				GameManager gameManager = GameManager.getInstance();
				TextureHolder textureHolder = new TextureHolder(pAttributes, gameManager.getCurrentPath(null), "file", true);
				mTextures.add(textureHolder);
			}
		}));
		
		return list;
	}

}
