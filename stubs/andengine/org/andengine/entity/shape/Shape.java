// Stand-in for AndEngine (GLES2), written for this project from its call sites; nothing is drawn.
package org.andengine.entity.shape;

import org.andengine.entity.Entity;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.vbo.IVertexBufferObject;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public abstract class Shape extends Entity implements IShape {
	private final VertexBufferObjectManager mVertexBufferObjectManager;
	/**
	 * Only records disposal in this stub, unlike AndEngine's vertex buffers, which hold GPU data
	 * and release it on dispose.
	 */
	private final IVertexBufferObject mVertexBufferObject = new IVertexBufferObject() {
		private boolean mBufferDisposed;

		@Override
		public void dispose() {
			mBufferDisposed = true;
		}

		@Override
		public boolean isDisposed() {
			return mBufferDisposed;
		}
	};
	private ShaderProgram mShaderProgram;

	protected Shape(float pX, float pY, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY);
		mVertexBufferObjectManager = pVertexBufferObjectManager;
	}

	@Override
	public IVertexBufferObject getVertexBufferObject() { return mVertexBufferObject; }
	@Override
	public VertexBufferObjectManager getVertexBufferObjectManager() { return mVertexBufferObjectManager; }
	@Override
	public void setShaderProgram(ShaderProgram pShaderProgram) { mShaderProgram = pShaderProgram; }
	public ShaderProgram getShaderProgram() { return mShaderProgram; }

	/**
	 * Always false in this stub, so a bare shape never takes a touch; in AndEngine each concrete
	 * shape supplies its own hit test.
	 */
	@Override
	public boolean contains(float pX, float pY) {
		return false;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		return false;
	}

	@Override
	public void dispose() {
		super.dispose();
		mVertexBufferObject.dispose();
	}
}
