// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.text;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.IFont;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

/**
 * Sized from its font and text: the widest line by the number of lines times the line height.
 * Lines break at '\n' and, with AutoWrap.WORDS (or LETTERS), at the auto-wrap width. The size is
 * measured again on every change. A text longer than the given maximum is still accepted.
 */
public class Text extends RectangularShape {
	private final IFont mFont;
	private CharSequence mText;
	private HorizontalAlign mHorizontalAlign;
	private AutoWrap mAutoWrap = AutoWrap.NONE;
	private float mAutoWrapWidth;
	private List<CharSequence> mLines = new ArrayList<CharSequence>();

	public Text(float pX, float pY, IFont pFont, CharSequence pText, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), new TextOptions(HorizontalAlign.LEFT), pVertexBufferObjectManager);
	}

	public Text(float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(HorizontalAlign.LEFT), pVertexBufferObjectManager);
	}

	public Text(float pX, float pY, IFont pFont, CharSequence pText, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pTextOptions, pVertexBufferObjectManager);
	}

	public Text(float pX, float pY, IFont pFont, CharSequence pText, int pCharactersMaximum, TextOptions pTextOptions, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, pVertexBufferObjectManager);
		mFont = pFont;
		mHorizontalAlign = pTextOptions.getHorizontalAlign();
		mText = pText;
		measure();
	}

	public CharSequence getText() { return mText; }
	public IFont getFont() { return mFont; }
	public HorizontalAlign getHorizontalAlign() { return mHorizontalAlign; }
	public void setHorizontalAlign(HorizontalAlign pHorizontalAlign) { mHorizontalAlign = pHorizontalAlign; }
	public List<CharSequence> getLines() { return mLines; }

	public void setText(CharSequence pText) {
		mText = pText;
		measure();
	}

	public void setAutoWrap(AutoWrap pAutoWrap) {
		mAutoWrap = pAutoWrap;
		measure();
	}

	public void setAutoWrapWidth(float pAutoWrapWidth) {
		mAutoWrapWidth = pAutoWrapWidth;
		measure();
	}

	private void measure() {
		List<CharSequence> lines = new ArrayList<CharSequence>();
		for (String paragraph : mText.toString().split("\n", -1)) {
			if (mAutoWrap == AutoWrap.NONE || mAutoWrapWidth <= 0) {
				lines.add(paragraph);
			} else {
				wrap(paragraph, lines);
			}
		}
		float width = 0;
		for (CharSequence line : lines) {
			width = Math.max(width, mFont.measureText(line));
		}
		mLines = lines;
		mWidth = width;
		mHeight = lines.size() * mFont.getLineHeight();
	}

	// Greedy: a word (or letter) goes on the line while the line still fits; one too long stands alone.
	private void wrap(String pParagraph, List<CharSequence> pLines) {
		String separator = mAutoWrap == AutoWrap.WORDS ? " " : "";
		String[] pieces = mAutoWrap == AutoWrap.WORDS ? pParagraph.split(" ", -1) : pParagraph.split("");
		StringBuilder line = new StringBuilder();
		boolean empty = true;
		for (String piece : pieces) {
			String candidate = empty ? piece : line + separator + piece;
			if (!empty && mFont.measureText(candidate) > mAutoWrapWidth) {
				pLines.add(line.toString());
				line.setLength(0);
				line.append(piece);
			} else {
				line.setLength(0);
				line.append(candidate);
			}
			empty = false;
		}
		pLines.add(line.toString());
	}
}
