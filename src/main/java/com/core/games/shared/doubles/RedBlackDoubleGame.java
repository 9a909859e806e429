/*
 * Runs a red-or-black double-up round. XML loader callbacks fill the layout fields and textures.
 * prepare() builds the scene: a blinking face-down card, the current and doubled prize, the
 * earlier suits, and two invisible buttons. A tap on either button records the chosen colour and
 * starts the data source. onReady() reveals the dealer card and registers the result timer.
 * handleResult() either pays out and calls prepare() again for another round, or closes the game
 * on a loss or when the step count reaches mMaxSteps.
 */
package com.core.games.shared.doubles;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameManager;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.holders.CardsTextureHolder;
import com.core.engine.utils.holders.TextureHolder;
import com.core.engine.utils.holders.TextureListHolder;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.engine.utils.primitives.Coordinate;
import com.core.games.interfaces.data.IAdditionGamesDataSource;
import com.core.games.interfaces.data.IDoubleDataSource;
import com.core.games.shared.data.RedBlackDoubleDataSource;
import com.core.games.shared.enums.WinResult;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.AnimatedSprite;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.SAXUtils;
import org.xml.sax.Attributes;

public class RedBlackDoubleGame extends DoubleGame {

	/**
	 * Layout points read by loadText, loadSuits and loadAces; they must be loaded before prepare()
	 * or onReady() reads them, since neither checks for null.
	 */
	private Coordinate mCurrentTextCenter;
	private Coordinate mNextTextCenter;
	private Coordinate mSuitCoordinate;
	private Coordinate mAceCoordinate;

	private Area mRedButtonArea;
	private Area mBlackButtonArea;
	private AnimatedSprite mAnimatedCard;
	private Rectangle mRedButton;
	private Rectangle mBlackButton;

	private TextureHolder mRedTexture;
	private TextureHolder mBlueTexture;

	private TextureListHolder mSuits;
	private TextureListHolder mAces;
	/**
	 * Horizontal pixel gap between suit slots, 54 when the suits element has no step attribute;
	 * see setSuit.
	 */
	private int mSuitStep;

	/**
	 * Number of won rounds after which handleResult closes the game as won; it is MAX_RESULTS when
	 * the double element lacks maxSteps.
	 */
	private int mMaxSteps;

	/**
	 * Also the number of history slots filled in prepare(), slots 1 to 5.
	 */
	private static final int MAX_RESULTS = 5;

	private IDoubleDataSource mDataSource;

	public RedBlackDoubleGame() {
		mDataSource = new RedBlackDoubleDataSource();
	}

	@Override
	public void reload(SlotActivity activity) {
		TextureManager textureManager = activity.getTextureManager();

		CardsTextureHolder.initialize(activity, textureManager, activity.getResources());

		mBackground.reload(textureManager);
		mRedTexture.reload(textureManager);
		mBlueTexture.reload(textureManager);

		mSuits.reload(textureManager);
		mAces.reload(textureManager);
	}

	@Override
	public void hide() {
		super.hide();
		mScene.unregisterTouchArea(mRedButton);
		mScene.unregisterTouchArea(mBlackButton);
		detachSelf();
	}

	@Override
	public IAdditionGamesDataSource getDataSource() {
		return mDataSource;
	}

	@Override
	protected List<EntityLoaderHolder> getLoaderList() {
		List<EntityLoaderHolder> loaderList = new ArrayList<>();

		loaderList.add(new EntityLoaderHolder("double", new IEntityLoader() {

			@Override
			public void onLoadEntity(String localName, Attributes attributes) {
				mBackground = loadTexture(attributes, "background");
				// Falls back to MAX_RESULTS when maxSteps is absent.
				mMaxSteps = SAXUtils.getIntAttribute(attributes, "maxSteps", MAX_RESULTS);

			}
		}));

		loaderList.add(new EntityLoaderHolder("texture", new IEntityLoader() {
			@Override
			public void onLoadEntity(String localName, Attributes attributes) {
				TextureHolder textureHolder = loadTexture(attributes, "texture");

				String name = SAXUtils.getAttribute(attributes, "name", "");
				if ("red".equals(name)) {
					mRedTexture = textureHolder;
				} else if ("blue".equals(name)) {
					mBlueTexture = textureHolder;
				}
			}

		}));

		loaderList.add(new EntityLoaderHolder("button", new IEntityLoader() {
			@Override
			public void onLoadEntity(String localName, Attributes attributes) {
				loadButton(attributes);
			}
		}));

		loaderList.add(new EntityLoaderHolder("suits", new IEntityLoader() {
			@Override
			public void onLoadEntity(String localName, Attributes attributes) {
				loadSuits(attributes);
			}

		}));

		loaderList.add(new EntityLoaderHolder("aces", new IEntityLoader() {
			@Override
			public void onLoadEntity(String localName, Attributes attributes) {
				loadAces(attributes);
			}
		}));

		loaderList.add(new EntityLoaderHolder("text", new IEntityLoader() {

			@Override
			public void onLoadEntity(String localName, Attributes attributes) {
				loadText(attributes);
			}
		}));

		return loaderList;
	}

	@Override
	protected void prepare() {
		// Clears the previous round's entities, so that the repeated calls from handleResult do
		// not stack children.
		detachChildren();

		// Only the red-black source has shiftCards; it runs before getFieldCard is read below.
		if (mDataSource instanceof RedBlackDoubleDataSource) {
			((RedBlackDoubleDataSource) mDataSource).shiftCards();
		}

		VertexBufferObjectManager vertexBufferObjectManager = mActivity.getVertexBufferObjectManager();

		Sprite backgroundSprite = mBackground.getSprite(vertexBufferObjectManager);
		// Attached first, so the background is child 0, which the button touch handler looks up by
		// index.
		attachChild(backgroundSprite);

		IFont font = mActivity.getComponentFactory().getSegouBold(22, 0xFFFFFFFF);
		mRedButton = createButton(mRedButtonArea, font, true);
		mBlackButton = createButton(mBlackButtonArea, font, false);

		// Two-frame region with red as frame 0 and blue as frame 1; animate(400) below switches
		// frames every 400 ms until onReady stops it.
		TiledTextureRegion tiledTextureRegion = new TiledTextureRegion(mRedTexture.getTexture().getTexture(), false, new ITextureRegion[] {mRedTexture.getTexture(), mBlueTexture.getTexture() });

		mAnimatedCard = new AnimatedSprite(mRedTexture.getCoordinate().getX(), mRedTexture.getCoordinate().getY(), tiledTextureRegion, vertexBufferObjectManager);
		mAnimatedCard.animate(400);
		attachChild(mAnimatedCard);

		Text currentText = new Text(mCurrentTextCenter.getX(), mCurrentTextCenter.getY(), font, StringUtil.formatMoney(mDataSource.getTotalPrize(), false), vertexBufferObjectManager);
		attachChild(currentText);

		// Shows twice the current prize, e.g. a total of 150.0 is shown as 300.0.
		Text nextText = new Text(mNextTextCenter.getX(), mNextTextCenter.getY(), font, StringUtil.formatMoney(mDataSource.getTotalPrize() * 2.0, false), vertexBufferObjectManager);
		attachChild(nextText);

		// Slots 1 to MAX_RESULTS show the field cards; slot 0 is left for the dealer card placed
		// in onReady.
		for (int i=1; i<MAX_RESULTS+1; i++) {
			int suitIndex = mDataSource.getFieldCard(i);
			setSuit(i, suitIndex);
		}
		
		mActivity.getSoundHolder().playEvent("eventDouble", true);
		unblockScreen();
	}
	
	/**
	 * Places suit sprite suitIndex in slot index, moved right by mSuitStep per slot; with the
	 * default step of 54, slot 3 sits 162 pixels right of mSuitCoordinate.
	 */
	private void setSuit(int index, int suitIndex) {
		Sprite suitSprite = mSuits.getSprite(suitIndex, mActivity.getVertexBufferObjectManager());
		suitSprite.setX(mSuitCoordinate.getX() + mSuitStep * index);
		suitSprite.setY(mSuitCoordinate.getY());
		attachChild(suitSprite);
	}

	@Override
	protected void handleResult() {
		mActivity.getSoundHolder().stopEvent("eventDouble");
		if (mDataSource.getWinResult().equals(WinResult.Win)) {
			mOnGameListener.onWin(mDataSource.getTotalPrize());
			if (mDataSource.getStep() == mMaxSteps) {
				mOnGameListener.onClose(true, this);
				unblockScreen();
			} else {
				prepare();
			}
		} else {
			mOnGameListener.onClose(false, this);
			unblockScreen();
		}

	}

	@Override
	public void onReady() {
		mAnimatedCard.stopAnimation();
		mAnimatedCard.setVisible(false);

		int suitIndex = mDataSource.getDealerCard();
		setSuit(0, suitIndex);

		// The same index selects from both the suits and the aces lists, so both lists must share
		// one order.
		Sprite aceSprite = mAces.getSprite(suitIndex, mAceCoordinate, mActivity.getVertexBufferObjectManager());
		attachChild(aceSprite);

		mParent.registerUpdateHandler(mHandleResultTimerHandler);
	}

	@Override
	public void onFail(Throwable e) {
		((MainField) mParent).onFail(null, e);
		unblockScreen();
	}

	private void loadText(Attributes attributes) {
		String name = SAXUtils.getAttribute(attributes, "name", "");

		Coordinate coordinate = new Coordinate(attributes);

		if ("current".equals(name)) {
			mCurrentTextCenter = coordinate;
		} else if ("next".equals(name)) {
			mNextTextCenter = coordinate;
		}
	}

	private void loadSuits(Attributes attributes) {
		mSuitCoordinate = new Coordinate(attributes);
		mSuitStep = SAXUtils.getIntAttribute(attributes, "step", 54);
		mSuits = new TextureListHolder(attributes, GameManager.getInstance().getCurrentPath(mPath), "");
	}

	private void loadAces(Attributes attributes) {
		mAceCoordinate = new Coordinate(attributes);
		mAces = new TextureListHolder(attributes, GameManager.getInstance().getCurrentPath(mPath), "");
	}

	private void loadButton(Attributes attributes) {
		// Only the names red and black are stored; the area of any other button is dropped.
		String color = SAXUtils.getAttribute(attributes, "name", "");
		Area buttonArea = new Area(attributes);

		if ("red".equals(color)) {
			mRedButtonArea = buttonArea;
		} else if ("black".equals(color)) {
			mBlackButtonArea = buttonArea;
		}
	}

	/**
	 * Create the button in order to make the player select which color to bet
	 * on.
	 */
	private Rectangle createButton(Area area, IFont font, final boolean isRedChosen) {
		// Label with room for 255 characters; it stays hidden until this button is tapped.
		final Text buttonText = new Text(0, 0, font, "SELECT", 255, mActivity.getVertexBufferObjectManager());
		Rectangle rectangle = new Rectangle(area.getX(), area.getY(), area.getWidth(), area.getHeight(), mActivity.getVertexBufferObjectManager()) {
			@Override
			public boolean onAreaTouched(final TouchEvent sceneTouchEvent, final float touchAreaLocalX, final float touchAreaLocalY) {
				// Acts only on finger release. It blocks input and drops both touch areas, so a
				// second choice cannot be made. It then records red as 1 and black as 0 and starts
				// the round.
				if (sceneTouchEvent.isActionUp()) {
					blockScreen();
					RedBlackDoubleGame.this.getChildByIndex(0).setVisible(true);
					mScene.unregisterTouchArea(mRedButton);
					mScene.unregisterTouchArea(mBlackButton);

					mDataSource.setSelectedIndex(isRedChosen ? 1 : 0);
					mDataSource.turnOnGame();
					buttonText.setVisible(true);
				}

				// Returns true for every event, so touches on the button are consumed.
				return true;
			}
		};

		// Fully transparent: the rectangle serves only as a tap area, and its text child is the
		// part that shows.
		rectangle.setAlpha(0.0f);
		rectangle.attachChild(buttonText);
		PositionUtil.alignWithParent(buttonText, HorizontalAlignment.Center, 0, VerticalAlignment.Top, 15);
		buttonText.setVisible(false);
		mScene.registerTouchArea(rectangle);
		attachChild(rectangle);

		return rectangle;
	}

}
