/*
 * Free-spins bonus for Oliver's Bar. It builds a main field sized to the given area and uses a
 * plain FreeSpinDataSource. It adds welcome text showing the spin count and an X4 multiplier.
 * Spins themselves trigger nothing extra, and at the end a board shows the total win and the
 * number of games played before closing.
 */
package com.core.games.oliversbar;

import android.graphics.Color;

import com.core.engine.controls.field.MainField;
import com.core.engine.utils.StringUtil;
import com.core.engine.utils.primitives.Area;
import com.core.games.shared.bonus.FreeSpinsBonusGame;
import com.core.games.shared.data.FreeSpinDataSource;

import java.text.MessageFormat;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class OliversBarBonusGame extends FreeSpinsBonusGame {

  @Override
  protected MainField createMainField(Area mainFieldArea) {
    return new MainField(mActivity,
        mainFieldArea.getWidth(), mainFieldArea.getHeight(), mainFieldArea, mGameHolder);
  }

  @Override
  protected FreeSpinDataSource createDataSource() {
    return new FreeSpinDataSource();
  }

  @Override
  protected void onPrepare() {
    super.onPrepare();
    VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();
    // Example: mSpinsPerBonus 10 gives "10 FREE GAMES", a blank line, then a tab-indented "X4
    // Multiplier". MessageFormat groups large numbers by locale, so 1000 shows as "1,000".
    String msgTxt = MessageFormat.format("{0} FREE GAMES\n\n\tX4 Multiplier", mSpinsPerBonus);
    Text textMiddle =
        new Text(110, 60, mFont, msgTxt,
            new TextOptions(HorizontalAlign.CENTER), vertexManager);
    Text textTop =
        new Text(140, -80, mFont, "FREE GAMES\n\t\tX4",
            new TextOptions(HorizontalAlign.CENTER), vertexManager);

    mWelcomeScreen.attachChild(textMiddle);
    mWelcomeScreen.attachChild(textTop);
  }

  @Override
  protected void onSpin() {
    // Do nothing.
  }

  @Override
  protected IFont createFont() {
    // Size 30, dark grey, used for the welcome texts.
    return mActivity.getComponentFactory().createFont(30, Color.rgb(80, 84, 90), 1);
  }

  @Override
  protected void onShowResult() {
    Sprite board = createAndShowImageForName("board");
    String msgTxt = MessageFormat.format(
        "  FEATURE WIN\n    {0}\n\n     {1}\n Free Games Played",
        StringUtil.formatMoney(mTotalWinScore, false), mSpinCount);
    // A separate size-26 font in the same grey, so the result message is smaller than the welcome
    // text.
    IFont font = mActivity.getComponentFactory().createFont(
        26, Color.rgb(80, 84, 90), 1);
    Text msg =
        new Text(200, 120, font, msgTxt,
            new TextOptions(HorizontalAlign.CENTER), mActivity.getVertexBufferObjectManager());
    board.attachChild(msg);
    scheduleClose(4);
  }
}
