/*
 * Runs the Columbus free-spins bonus on the shared free-spin flow and adds its own symbol set,
 * which is read from the level file. The loaders from getLoaderList fill mElementsHolder.
 * createMainField and reload then use it, so loading must finish before either of them runs. The
 * welcome screen announces the number of free spins, and the result board shows the spins played
 * and the total win before the bonus closes.
 */
package com.core.games.columbus;

import android.graphics.Color;
import android.graphics.Typeface;

import com.core.engine.activities.SlotActivity;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.field.MainField;
import com.core.engine.loader.GameHolder;
import com.core.engine.loader.GameManager;
import com.core.engine.loader.entities.ElementsHolder;
import com.core.engine.utils.EntityLoaderHolder;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.level.IEntityLoader;
import com.core.engine.utils.primitives.Area;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;

import java.text.MessageFormat;
import java.util.List;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.xml.sax.Attributes;

public class ColumbusBonusGame extends FreeSpinsBonusGame {

	/**
	 * Bonus symbol set. It stays null until the elements tag is loaded, and the element and
	 * animation loaders both dereference it, so those tags must come after elements.
	 */
	private ElementsHolder mElementsHolder;

	@Override
	protected MainField createMainField(Area screenArea) {
		// The bonus reels are built from mGameHolder.copy with the bonus elements, so the field
		// gets this copy and not the main holder.
		GameHolder bonusGameHolder = mGameHolder.copy(mElementsHolder);

		return new MainField(mActivity, screenArea.getWidth(),
				screenArea.getHeight(), screenArea, bonusGameHolder);
	}

	@Override
	protected FreeSpinDataSource createDataSource() {
		return new FreeSpinDataSource();
	}

	@Override
	protected IFont createFont() {
		return mActivity.getComponentFactory().createFont(36,
				Color.YELLOW,
				Typeface.BOLD);

	}

	@Override
	public void reload(SlotActivity activity) {
		super.reload(activity);

		// Reloads the bonus element textures with the texture manager of the activity passed in,
		// after the parent's own reload.
		mElementsHolder.reload(activity.getTextureManager());
	}

	@Override
	protected void onPrepare() {
		super.onPrepare();

		VertexBufferObjectManager vertexBufferObjectManager = mActivity
				.getVertexBufferObjectManager();

		Text text = new Text(150f, 0, mFont, mSpinsPerBonus + " FREE GAMES\nWON",
				new TextOptions(HorizontalAlign.CENTER),
				vertexBufferObjectManager);
		mWelcomeScreen.attachChild(text);
		// Centers the caption horizontally and pins it 10 below the top of the welcome screen.
		PositionUtil.alignWithParent(text, HorizontalAlignment.Center, 0,
				VerticalAlignment.Top, 10);

	}

	@Override
	protected List<EntityLoaderHolder> getLoaderList() {
		List<EntityLoaderHolder> result = super.getLoaderList();

		result.add(new EntityLoaderHolder("elements", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {

				GameManager gameManager = GameManager.getInstance();
				// Symbols come from bonus/elements under the current game path, and the holder is
				// sized by the main game's roll count.
				mElementsHolder = new ElementsHolder(
						gameManager.getCurrentPath("bonus/elements"),
						attributes,
						mGameHolder.getRollsAreaHolder().getRollsCount());
			}
		}));

		result.add(new EntityLoaderHolder("element", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {

				mElementsHolder.addElement(attributes);
			}
		}));

		// Accepts the animations tag and does nothing with it; each nested animation tag is
		// handled by the next loader.
		result.add(new EntityLoaderHolder("animations", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {

			}
		}));

		result.add(new EntityLoaderHolder("animation", new IEntityLoader() {

			@Override
			public void onLoadEntity(String name, Attributes attributes) {

				mElementsHolder.addAnimation(attributes);
			}
		}));

		return result;
	}

	@Override
	protected void onSpin() {

	}

	@Override
	protected void onShowResult() {
		Sprite board = createAndShowImageForName("board");

		// MessageFormat writes the spin count as a locale number, so 1234 would read 1,234 in an
		// English locale.
		Text text = new Text(75f, 25.5f, mFont, MessageFormat
				.format("{0} FREE GAMES PLAYED\nTOTAL WIN {1}", mSpinCount,
						StringUtil.formatMoney(mTotalWinScore, false)),
				new TextOptions(HorizontalAlign.CENTER),
				mActivity.getVertexBufferObjectManager());
		board.attachChild(text);

		scheduleClose(4f);
	}
}
