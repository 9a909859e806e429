/*
 * Wraps an input field in an invisible rectangle together with a check-mark sprite placed just
 * inside the field's right edge, and turns validation and input events into visual states. Input
 * listeners paint the field Green while editing and Normal after OK or cancel. The change listener
 * and validate() both re-run the validator and call setFieldComplete, which picks the check tile
 * and the Red state. The check's final visibility is always decided by setCheckVisible from
 * mCheckVisible, mShowGreen, mShowRed and the field's state.
 */
package com.core.engine.controls.input;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.controls.input.AbstractInput.State;
import com.core.engine.utils.PositionUtil;

import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.opengl.texture.region.ITiledTextureRegion;

public class EditableComponent<U, T extends AbstractInput<U>> extends Rectangle {
	private final int mErrorMessageId;
	private final TiledSprite mCheck;
	private final T mEdit;
	private final AbstractInput.Validator<U> mValidator;
	private final float mCheckXOffset;
	private boolean mCheckVisible = true;
	private boolean mShowGreen = true, mShowRed = true;

	public EditableComponent(T edit, ComponentFactory componentFactory, int errorMessageId, ITiledTextureRegion checkTextureRegion, AbstractInput.Validator<U> validator) {
		super(0, 0, 1, 1, componentFactory.getActivity().getVertexBufferObjectManager());
		// Alpha 0 hides the rectangle's own fill, so only the field and check are seen.
		this.setAlpha(0);
		this.mEdit = edit;
		// Spinner fields move the check 35 pixels in from the right edge, other fields 9.
		this.mCheckXOffset = mEdit instanceof InputSpinner ? 35 : 9;
		this.mErrorMessageId = errorMessageId;
		if (validator == null) {
			validator = mEdit.getDefaultValidator();
		}

		this.mValidator = validator;
		// One validator instance is given this component's error id and also installed on the
		// field, so both use the same message id.
		this.mValidator.setErrorMessageId(errorMessageId);
		this.mEdit.setValidator(this.mValidator);
		this.mCheck = new TiledSprite(0, 0, checkTextureRegion, this.getVertexBufferObjectManager());
		this.attachChild(mEdit);
		this.attachChild(mCheck);
		updateSize();
		this.mCheck.setVisible(false);

		edit.addChangeListener(new AbstractInput.OnChangeListener<U>() {
			@Override
			public void onChange(AbstractInput<U> sender, U oldValue, U newValue) {
				String value = mValidator.validate(newValue);
				setFieldComplete(value != null);
			}
		});

		edit.addInputListener(new AbstractInput.OnInputListener<U>() {

			@Override
			public void onStart() {
				setFieldActive(true);
			}

			@Override
			public void onOk(U newValue) {
				setFieldActive(false);
			}

			@Override
			public void onCancel() {
				setFieldActive(false);
			}
			
		});
	}

	public T getEdit() {
		return this.mEdit;
	}

	public void reset(U value) {
		this.mEdit.setValue(value);
		this.mEdit.setState(State.Normal);
		this.mCheck.setVisible(false);
	}

	public void resetDefault() {
		this.reset(this.mEdit.getDefaultValue());
	}

	public boolean validate() {
		// A non-null validator result counts as passing.
		boolean res = this.mValidator.validate(this.mEdit.getValue()) != null;
		setFieldComplete(res);
		return res;
	}

	public void setFieldActive(boolean active) {
		// Green shows only while active and only when enabled; leaving the field always returns it
		// to Normal, which also clears any Red.
		this.mEdit.setState(active && mShowGreen ? State.Green : State.Normal);
	}

	public void setFieldComplete(boolean complete) {
		if (complete) {
			if (mShowGreen)
				mCheck.setCurrentTileIndex(1);
			else
				mCheck.setVisible(false);
		} else {
			// Only a failure changes the field state; success leaves it as it was, such as Green
			// while still editing.
			mEdit.setState(mShowRed ? State.Red : State.Normal);

			if (mShowRed)
				mCheck.setCurrentTileIndex(0);
			else
				mCheck.setVisible(true);
		}

		// This overrides the visibility set above: the check shows only when mCheckVisible is set
		// and either green marks are enabled or red marks are enabled with the field in Red.
		setCheckVisible(mCheckVisible);
	}

	public void setEditWidth(float width) {
		this.mEdit.setWidth(width);
		updateSize();
	}

	public void setEditHeight(float height) {
		this.mEdit.setHeight(height);
		updateSize();
	}

	public int getErrorMessageId() {
		return this.mErrorMessageId;
	}

	public void setCheckVisible(boolean visible) {
		mCheckVisible = visible;
		State state = mEdit.getState();
		mCheck.setVisible(visible && (mShowGreen || (mShowRed && state.equals(State.Red))));
	}

	public void setShowGreen(boolean showGreen) {
		// Takes effect on the next setFieldComplete, setFieldActive or setCheckVisible call.
		mShowGreen = showGreen;
	}

	public void setShowRed(boolean showRed) {
		mShowRed = showRed;
	}

	private void updateSize() {
		// Example: a field 300 wide and a check 20 wide give an aligned x of 280, then 271 after
		// the 9-pixel inset, so this component becomes 291 wide and as tall as the field; the
		// 1-pixel drop comes after vertical centring.
		PositionUtil.alignInside(mCheck, mEdit, HorizontalAlignment.Right, VerticalAlignment.Middle);
		mCheck.setX(mCheck.getX() - this.mCheckXOffset);
		mCheck.setY(mCheck.getY() + 1);
		this.setSize(mCheck.getX() + mCheck.getWidth(), mEdit.getHeight());
	}
}
