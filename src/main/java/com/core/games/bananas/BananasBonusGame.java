/*
 * Runs the free-spin bonus round for the bananas game on top of the shared FreeSpinsBonusGame
 * flow. It supplies a plain MainField, a FreeSpinDataSource and a red font. It draws two screens:
 * a welcome line with the number of free games, and a closing board with the total win and the
 * spins played. onSpin adds nothing to the base spin.
 */
package com.core.games.bananas;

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

public class BananasBonusGame extends FreeSpinsBonusGame
{
    @Override
    protected MainField createMainField(final Area area)
    {
        return new MainField(mActivity, area.getWidth(), area.getHeight(), area, mGameHolder);
    }

    @Override
    protected FreeSpinDataSource createDataSource()
    {
        return new FreeSpinDataSource();
    }

    @Override
    protected void onPrepare()
    {
        super.onPrepare();

        final VertexBufferObjectManager vertexManager = mActivity.getVertexBufferObjectManager();
        // MessageFormat formats the count with locale grouping, so 10 gives "10 FREE GAMES" and
        // 1000 gives "1,000 FREE GAMES". The coordinates are relative to mWelcomeScreen.
        final Text text = new Text(120, 105, mFont, MessageFormat.format("{0} FREE GAMES", mSpinsPerBonus), new TextOptions(HorizontalAlign.CENTER), vertexManager);
        mWelcomeScreen.attachChild(text);
    }

    @Override
    protected void onSpin()
    {
    }

    @Override
    protected void onShowResult()
    {
        final Sprite board = createAndShowImageForName("board");

        // The leading spaces indent the amount and count lines inside the centered block. The
        // amount goes through StringUtil.formatMoney, and mSpinCount goes through MessageFormat
        // number formatting.
        final String msgTxt = MessageFormat.format("FEATURE WIN\n    {0}\n\n     {1}\nFree Games Played", StringUtil.formatMoney(mTotalWinScore, false), mSpinCount);
        final Text msg = new Text(55, 90, mFont, msgTxt, new TextOptions(HorizontalAlign.CENTER), mActivity.getVertexBufferObjectManager());
        board.attachChild(msg);

        // The close is scheduled only after the board and its text are attached.
        scheduleClose(4f);
    }

    @Override
    protected IFont createFont()
    {
        return mActivity.getComponentFactory().createFont(26, Color.RED, 1);
    }
}
