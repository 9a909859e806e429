/*
 * Extends the shared five-card double game with three result images and a score panel for this
 * theme. getLoaderList registers loaders that fill the four fields when the level XML names those
 * entities. prepare and reload then use those fields, so those entities must be loaded first. The
 * panel shows the total prize once the game is prepared, and showAll replaces it with the sprite
 * that matches the round's result.
 */
package com.core.games.gnome.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.games.shared.doubles.FiveCardsDoubleGame;

import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.TextureManager;
import org.xml.sax.Attributes;

public class GnomeDoubleGame extends FiveCardsDoubleGame {

	private TextureHolder mForward;
	private TextureHolder mLose;
	private TextureHolder mWin;
	private DoubleInfo mDoubleInfo;

	@Override
	protected void prepare() {

		super.prepare();

		// The panel's title and fun flag are set up before the panel is attached and filled,
		// because onScoreChange uses that title.
		mDoubleInfo.prepare(mActivity.getVertexBufferObjectManager());
		mDoubleInfo.setX(223);
		mDoubleInfo.setY(303);
		attachChild(mDoubleInfo);

		showDoubleInfo(getDataSource().getTotalPrize());
	}

	@Override
	protected List<EntityLoaderHolder> getLoaderList() {

		// Held in a final local so the anonymous loader below can pass it to DoubleInfo as the
		// theme path for its textures.
		final String path = GameManager.getInstance().getCurrentPath("double");
		// The parent's loaders stay in this list. The four added here handle only the entity names
		// "forward", "lose", "win" and "doubleInfo".
		List<EntityLoaderHolder> loaderHolders = super.getLoaderList();

		IEntityLoader forwardLoader = new IEntityLoader() {

			@Override
			public void onLoadEntity(final String aEntityName, final Attributes aAttributes) {

				mForward = loadTexture(aAttributes, "texture");
			}
		};
		EntityLoaderHolder forwardLoaderHolder = new EntityLoaderHolder("forward", forwardLoader);
		loaderHolders.add(forwardLoaderHolder);

		IEntityLoader loseLoader = new IEntityLoader() {

			@Override
			public void onLoadEntity(final String aEntityName, final Attributes aAttributes) {

				mLose = loadTexture(aAttributes, "texture");
			}
		};
		EntityLoaderHolder loseLoaderHolder = new EntityLoaderHolder("lose", loseLoader);
		loaderHolders.add(loseLoaderHolder);

		IEntityLoader winLoader = new IEntityLoader() {

			@Override
			public void onLoadEntity(final String aEntityName, final Attributes aAttributes) {

				mWin = loadTexture(aAttributes, "texture");
			}
		};
		EntityLoaderHolder winLoaderHolder = new EntityLoaderHolder("win", winLoader);
		loaderHolders.add(winLoaderHolder);

		IEntityLoader infoLoader = new IEntityLoader() {

			@Override
			public void onLoadEntity(final String aEntityName, final Attributes aAttributes) {

				mDoubleInfo = new DoubleInfo(aAttributes, path);
			}
		};

		EntityLoaderHolder infoLoaderHolder = new EntityLoaderHolder("doubleInfo", infoLoader);
		loaderHolders.add(infoLoaderHolder);

		return loaderHolders;
	}

	@Override
	public void reload(final SlotActivity aActivity) {

		super.reload(aActivity);

		TextureManager textureManager = aActivity.getTextureManager();

		// Runs after the parent reload and uses the activity's TextureManager. DoubleInfo reloads
		// both its digit texture and its title texture.
		mForward.reload(textureManager);
		mLose.reload(textureManager);
		mWin.reload(textureManager);
		mDoubleInfo.reload(textureManager);
	}

	@Override
	protected void showAll() {

		super.showAll();

		// The score panel and the result sprite share y 303, so the panel is hidden before the
		// result sprite is attached in its place.
		hideDoubleInfo();

		Sprite resultSprite = null;
		switch (getDataSource().getWinResult()) {
		case Forward:
			resultSprite = mForward.getSprite(mActivity.getVertexBufferObjectManager());
			break;
		case Lose:
			resultSprite = mLose.getSprite(mActivity.getVertexBufferObjectManager());
			break;
		case Win:
			resultSprite = mWin.getSprite(mActivity.getVertexBufferObjectManager());
			break;
		default:
			break;
		}

		resultSprite.setX(175);
		resultSprite.setY(303);
		attachChild(resultSprite);
	}

	private void showDoubleInfo(double prize) {

		// The primitive prize is boxed to a Double here, so DoubleInfo's null check always passes
		// on this path.
		mDoubleInfo.onScoreChange(prize, mActivity.getVertexBufferObjectManager());
		mDoubleInfo.setVisible(true);
	}

	private void hideDoubleInfo() {

		mDoubleInfo.setVisible(false);
	}
}
