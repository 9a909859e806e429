package com.core.engine.utils;

import android.graphics.Typeface;

import org.andengine.engine.Engine;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.texture.TextureOptions;

public class FontUtil
{
	public static final int BASE_FONT_SIZE = 22;

	@SuppressWarnings ("unused")
	public static IFont getFont( Engine engine, int size, int color, int style )
	{
		Typeface tf = Typeface.create( Typeface.DEFAULT, style );
		return getFont( engine, size, color, tf );
	}

	public static IFont getFont( Engine engine, int size, int color, Typeface tf )
	{
		// Each call creates a new 256x256 font texture and loads it.
		IFont font = FontFactory.create( engine.getFontManager(), engine.getTextureManager(), 256, 256, TextureOptions.BILINEAR, tf, size, color );
		font.load();
		return font;
	}

	/**
	 * Вычисление размера шрифта для числового значения (деньги)
	 *
	 * @param moneyValue денежное значение
	 * @param maxSize    максимальный размер шрифта
	 * @param maxLength  максимальная длина текста
	 */
	public static int getFontSize( double moneyValue, int maxSize, int maxLength )
	{
		final String moneyDecimal = StringUtil.formatBigMoney( moneyValue );

		int fontSize = maxSize;
		int difference = 0;
		final int moneyLength = moneyDecimal.length();

		if( moneyLength > maxLength )
		{
			difference = moneyLength - maxLength;
			// Example: with maxLength 5 and an 8-character whole amount, the difference is 3 + 1,
			// so the size is maxSize - 4.
			difference += ( moneyValue % 1 == 0 ) ? 1 : 2; //учтём позицию с точкой, если она есть

			fontSize -= difference;
		}
		return fontSize;
	}
}
