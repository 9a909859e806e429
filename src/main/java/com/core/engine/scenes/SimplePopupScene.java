/*
 * Builds popup scenes from a description. Builder fills one Descriptor with a background id, an
 * optional close-button position and four lists of element descriptors. create wraps that
 * Descriptor in a SimplePopupScene whose ok/cancel runnable calls back() on the popup. When the
 * scene lays itself out, fillLayout turns every descriptor into an entity on the background, in a
 * fixed order: close button, static sprites, ok/cancel buttons, shapes, then buttons with their
 * own listeners. The scene holds the builder's Descriptor by reference, not a copy, so descriptors
 * added to the builder after create still reach a later fillLayout.
 */
package com.core.engine.scenes;

import com.core.engine.controls.ComponentFactory;
import com.core.engine.controls.HorizontalAlignment;
import com.core.engine.controls.VerticalAlignment;
import com.core.engine.utils.PositionUtil;
import com.core.engine.utils.primitives.Coordinate;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.entity.sprite.ButtonSprite;
import org.andengine.entity.sprite.Sprite;

public class SimplePopupScene extends AbstractChildScene {

	private final Descriptor mDescriptor;

	/**
	 * Private, so instances come only from Builder.create, which also installs the ok/cancel
	 * runnable.
	 */
	private SimplePopupScene(final ComponentFactory paramComponentUtil, final Descriptor paramDescriptor) {
		super(paramComponentUtil);
		mDescriptor = paramDescriptor;
		}

	@Override
	protected int getBgId() {
		return mDescriptor.getBgId();
		}

	@Override
	protected void fillLayout() {
		// A null coordinate, the default, means the popup gets no close button.
		final Coordinate close = mDescriptor.getCloseCoordinate();
		if (close != null) {
			addCloseButton(close.getX(), close.getY());
		}

		// Each list is walked in insertion order, and the lists are processed in this fixed
		// sequence whatever order the builder calls were made in. mFactory and mBackground come
		// from AbstractChildScene.
		for (StaticChildDescriptor descriptor : mDescriptor.getStaticDescriptors()) {
			descriptor.create(mFactory, mBackground);
		}

		for (ChildDescriptor descriptor : mDescriptor.getDescriptors()) {
			descriptor.create(mFactory, this, mBackground);
		}

		for (ShapeDescriptor descriptor : mDescriptor.getShapeDescriptors()) {
			descriptor.create(mBackground);
		}

		for (ButtonDescriptor descriptor : mDescriptor.getButtonDescriptors()) {
			descriptor.create(mFactory, this, mBackground);
		}
	}

	/**
	 * The sprite is attached to this scene but starts hidden, so nothing shows until something
	 * else makes it visible.
	 */
	public void setBackground(final Sprite paramBackground) {
		mBackground = paramBackground;
		mBackground.setVisible(false);
		attachChild(mBackground);
	}

	/* Descriptors */
	private static class StaticChildDescriptor {

		/**
		 * Drawable id for the image; the alignments and margins place it relative to the
		 * background.
		 */
		private final int mId;
		private final HorizontalAlignment mHorizontalAlignment;
		private final float mHorizontalMargin;
		private final VerticalAlignment mVerticalAlignment;
		private final float mVerticalMargin;

		public StaticChildDescriptor(final int paramId, final HorizontalAlignment paramHorizontalAlignment,
				final float paramHorizontalMargin, final VerticalAlignment paramVerticalAlignment,
				final float paramVerticalMargin) {
			mId = paramId;
			mHorizontalAlignment = paramHorizontalAlignment;
			mHorizontalMargin = paramHorizontalMargin;
			mVerticalAlignment = paramVerticalAlignment;
			mVerticalMargin = paramVerticalMargin;
			}

		/**
		 * Creates a plain, non-clickable sprite on the background and returns it; fillLayout
		 * ignores the returned sprite.
		 */
		public Sprite create(final ComponentFactory componentUtil, final IEntity paramBackground) {
			return componentUtil.createSprite(paramBackground, mId, mHorizontalAlignment, mHorizontalMargin,
					mVerticalAlignment, mVerticalMargin);
		}
	}

	/**
	 * A button with a caller-supplied click listener, optionally closing the popup afterwards.
	 */
	private static class ButtonDescriptor {

		/**
		 * The size array is kept by reference and handed unchanged to createButton, so later
		 * changes to the caller's array affect buttons created afterwards.
		 */
		private final int[] mSize;
		private final int mId;
		private final HorizontalAlignment mHorizontalAlignment;
		private final float mHorizontalMargin;
		private final VerticalAlignment mVerticalAlignment;
		private final float mVerticalMargin;
		/**
		 * Invoked on every click without a null check, so it must be non-null.
		 */
		private final ButtonSprite.OnClickListener mListener;
		private final boolean mCloseAfterClick;

		public ButtonDescriptor(final int[] paramSize, final int paramId,
				final HorizontalAlignment paramHorizontalAlignment, final float paramHorizontalMargin,
				final VerticalAlignment paramVerticalAlignment, final float paramVerticalMargin,
				final ButtonSprite.OnClickListener paramListener, final boolean paramCloseAfterClick) {
			mSize = paramSize;
			mId = paramId;
			mHorizontalAlignment = paramHorizontalAlignment;
			mHorizontalMargin = paramHorizontalMargin;
			mVerticalAlignment = paramVerticalAlignment;
			mVerticalMargin = paramVerticalMargin;
			mListener = paramListener;
			mCloseAfterClick = paramCloseAfterClick;
			}

		public ButtonSprite create(final ComponentFactory componentUtil,
				final AbstractChildScene paramScene, final IEntity paramBackground) {
			return componentUtil.createButton(paramScene, paramBackground, mSize, mId, mHorizontalAlignment,
					mHorizontalMargin, mVerticalAlignment, mVerticalMargin, new ButtonSprite.OnClickListener() {
						@Override
						public void onClick(final ButtonSprite paramButtonSprite, final float paramTouchX,
								final float paramTouchY) {
							// The caller's listener runs first, while the popup is still open.
							// Closing happens only after it returns.
							mListener.onClick(paramButtonSprite, paramTouchX, paramTouchY);
							if (mCloseAfterClick) {
								// Closing goes through the cancel path, never through onOk.
								paramScene.onCancel();
							}
						}
					});
			}
		}

	/**
	 * A button that has no listener of its own; a click either confirms or cancels the popup.
	 */
	private static class ChildDescriptor {

		private final int[] mSize;
		private final int mId;
		private final HorizontalAlignment mHorizontalAlignment;
		private final float mHorizontalMargin;
		private final VerticalAlignment mVerticalAlignment;
		private final float mVerticalMargin;
		/**
		 * true makes a click call onOk; false makes it call onCancel.
		 */
		private final boolean mIsOk;

		public ChildDescriptor(final int[] paramSize, final int paramId,
				final HorizontalAlignment paramHorizontalAlignment, final float paramHorizontalMargin,
				final VerticalAlignment paramVerticalAlignment, final float paramVerticalMargin,
				final boolean paramIsOk) {
			mSize = paramSize;
			mId = paramId;
			mHorizontalAlignment = paramHorizontalAlignment;
			mHorizontalMargin = paramHorizontalMargin;
			mVerticalAlignment = paramVerticalAlignment;
			mVerticalMargin = paramVerticalMargin;
			mIsOk = paramIsOk;
			}

		public ButtonSprite create(final ComponentFactory componentUtil,
				final AbstractChildScene paramScene, final IEntity paramBackground) {
			return componentUtil.createButton(paramScene, paramBackground, mSize, mId, mHorizontalAlignment,
					mHorizontalMargin, mVerticalAlignment, mVerticalMargin, new ButtonSprite.OnClickListener() {
						@Override
						public void onClick(final ButtonSprite paramButtonSprite, final float paramTouchX,
								final float paramTouchY) {
							if (mIsOk) {
								paramScene.onOk();
							} else {
								paramScene.onCancel();
							}
						}
					});
		}
	}

    /**
     * Holds an already built shape rather than a template, so every create attaches that same
     * object.
     */
    private static final class ShapeDescriptor {

		private final RectangularShape mShape;
		private final HorizontalAlignment mHorizontalAlignment;
		private final float mMarginX;
		private final VerticalAlignment mVerticalAlignment;
		private final float mMarginY;

        private ShapeDescriptor(final RectangularShape shape,
                final HorizontalAlignment horizontalAlignment, final float marginX,
                final VerticalAlignment verticalAlignment, final float marginY) {
			mShape = shape;
			mHorizontalAlignment = horizontalAlignment;
			mMarginX = marginX;
			mVerticalAlignment = verticalAlignment;
			mMarginY = marginY;
		}

		/**
		 * Adds the shape to the parent entity and positions it based on the
		 * specified alignment and margins.
		 */
		private void create(final IEntity parent) {
			// Attached first, because alignWithParent takes no parent argument and so positions
			// the shape against its current parent.
			parent.attachChild(mShape);
			PositionUtil.alignWithParent(mShape, mHorizontalAlignment, mMarginX, mVerticalAlignment,
					mMarginY);
		}
	}

	/**
	 * Mutable container shared between a Builder and the scenes it creates. Its getters return the
	 * live lists, not copies.
	 */
	private static class Descriptor {

		private int mBgId;
		private final List<ChildDescriptor> mDescriptors = new ArrayList<ChildDescriptor>();
		private final List<ButtonDescriptor> mButtonDescriptors = new ArrayList<ButtonDescriptor>();
		private final List<StaticChildDescriptor> mStaticDescriptors = new ArrayList<StaticChildDescriptor>();
		private final List<ShapeDescriptor> mShapeDescriptors = new ArrayList<>();
		/**
		 * Stays null unless setCloseCoordinate is called; null skips the close button.
		 */
		private Coordinate mCloseCoordinate = null;

		public Descriptor(final int paramBgId) {
			mBgId = paramBgId;
			}

		public int getBgId() {
			return mBgId;
			}

		public void setCloseCoordinate(final Coordinate paramCoordinate) {
			mCloseCoordinate = paramCoordinate;
			}

		public Coordinate getCloseCoordinate() {
			return mCloseCoordinate;
			}

		public void addDescriptor(final ChildDescriptor paramDescriptor) {
			mDescriptors.add(paramDescriptor);
			}

		public void addButtonDescriptor(final ButtonDescriptor paramDescriptor) {
			mButtonDescriptors.add(paramDescriptor);
			}

		/**
		 * The live list: adding to it changes what the next fillLayout builds.
		 */
		public List<ChildDescriptor> getDescriptors() {
			return mDescriptors;
			}

		public List<ButtonDescriptor> getButtonDescriptors() {
			return mButtonDescriptors;
			}

		public void addStaticDescriptor(final StaticChildDescriptor paramDescriptor) {
			mStaticDescriptors.add(paramDescriptor);
			}

		public List<StaticChildDescriptor> getStaticDescriptors() {
			return mStaticDescriptors;
			}

		/**
		 * Private, yet Builder can call it because both are nested in the same outer class.
		 */
		private void addShapeDescriptor(final ShapeDescriptor shapeDescriptor) {
			mShapeDescriptors.add(shapeDescriptor);
			}

		public List<ShapeDescriptor> getShapeDescriptors() {
			return mShapeDescriptors;
			}
	}


	/* Builder class */
	public static class Builder {

		/**
		 * One Descriptor per builder. Calling create twice gives two scenes that share it and its
		 * shape instances.
		 */
		private final Descriptor mDescriptor;

		public Builder(final int paramBgId) {
			mDescriptor = new Descriptor(paramBgId);
			}

		public Builder setCloseCoordinate(final Coordinate paramCoordinate) {
			mDescriptor.setCloseCoordinate(paramCoordinate);
			return this;
		}

		/**
		 * Adds an ok/cancel button; paramIsOk chooses which of the two a click triggers.
		 */
		public Builder addDescriptor(final int[] paramSize, final int paramId,
				final HorizontalAlignment paramHorizontalAlignment, final float paramHorizontalMargin,
				final VerticalAlignment paramVerticalAlignment, final float paramVerticalMargin,
				final boolean paramIsOk) {
			mDescriptor.addDescriptor(new ChildDescriptor(paramSize, paramId, paramHorizontalAlignment,
					paramHorizontalMargin, paramVerticalAlignment, paramVerticalMargin, paramIsOk));
			return this;
		}

		/**
		 * Adds a button that runs paramListener. The listener must be non-null. With
		 * paramCloseAfterClick true, the popup then cancels.
		 */
		public Builder addButtonDescriptor(final int[] paramSize, final int paramId,
				final HorizontalAlignment paramHorizontalAlignment, final float paramHorizontalMargin,
				final VerticalAlignment paramVerticalAlignment, final float paramVerticalMargin,
				final ButtonSprite.OnClickListener paramListener, final boolean paramCloseAfterClick) {
			mDescriptor.addButtonDescriptor(new ButtonDescriptor(paramSize, paramId, paramHorizontalAlignment,
					paramHorizontalMargin, paramVerticalAlignment, paramVerticalMargin, paramListener,
					paramCloseAfterClick));
			return this;
		}

		/**
		 * Adds a non-interactive image placed by alignment and margins.
		 */
		public Builder addStaticDescriptor(final int paramId, final HorizontalAlignment paramHorizontalAlignment,
				final float paramHorizontalMargin, final VerticalAlignment paramVerticalAlignment,
				final float paramVerticalMargin) {
			mDescriptor.addStaticDescriptor(new StaticChildDescriptor(paramId, paramHorizontalAlignment,
					paramHorizontalMargin, paramVerticalAlignment, paramVerticalMargin));
			return this;
		}

		/**
		 * The shape instance itself is stored, not a copy, and later attached to the popup
		 * background.
		 */
		public Builder addShapeDescriptor(final RectangularShape shape,
				final HorizontalAlignment horizontalAlignment, final float marginX,
				final VerticalAlignment verticalAlignment, final float marginY) {
			mDescriptor.addShapeDescriptor(new ShapeDescriptor(shape, horizontalAlignment, marginX,
					verticalAlignment, marginY));
			return this;
		}

		/**
		 * Creates a new instance of SimplePopupScene
		 * @param paramComponentUtil componentUtil
		 * @return new instance of SimplePopupScene
		 */
		public SimplePopupScene create(final ComponentFactory paramComponentUtil) {
			// popup is a final local so the anonymous runnable below can refer back to the scene
			// it belongs to.
			final SimplePopupScene popup = new SimplePopupScene(paramComponentUtil, mDescriptor);
			// The ok/cancel runnable calls back() on this popup.
			popup.setOkCancelRunnable(new Runnable() {
				@Override
				public void run() {
					popup.back();
				}
			});
			return popup;
		}
	}
}
