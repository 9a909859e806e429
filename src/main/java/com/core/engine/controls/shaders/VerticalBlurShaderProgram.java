/*
 * Supplies one shared shader program that draws sprites through a vertical-blur fragment shader
 * loaded from a raw resource. getInstance builds it lazily. The engine then calls link, which
 * binds the three vertex attributes to fixed locations before linking, and calls bind on each use,
 * which uploads the current model-view-projection matrix and points the texture sampler at unit 0.
 * The attribute and uniform names written in the vertex source have to equal the engine constants
 * used in link and bind.
 */
package com.core.engine.controls.shaders;

import android.content.Context;
import android.opengl.GLES20;

import com.core.R;
import com.core.engine.utils.ResourceUtil;

import org.andengine.opengl.shader.ShaderProgram;
import org.andengine.opengl.shader.constants.ShaderProgramConstants;
import org.andengine.opengl.shader.exception.ShaderProgramLinkException;
import org.andengine.opengl.util.GLState;
import org.andengine.opengl.vbo.attribute.VertexBufferObjectAttributes;

/**
 * Blurs the spinning reels vertically. The fragment shader is read from
 * R.raw.vertical_blur_fragment_shader; the vertex shader hands on the sprite batch's position,
 * colour and texture coordinates, bound at the locations the batch's buffer feeds, under the
 * engine's model-view-projection matrix. One instance serves every caller.
 */
public class VerticalBlurShaderProgram extends ShaderProgram {

    private static final String VERTEX_SHADER =
            "uniform mat4 u_modelViewProjectionMatrix;\n"
            + "attribute vec4 a_position;\n"
            + "attribute vec4 a_color;\n"
            + "attribute vec2 a_textureCoordinates;\n"
            + "varying vec4 v_color;\n"
            + "varying vec2 v_textureCoordinates;\n"
            + "void main() {\n"
            + "    v_color = a_color;\n"
            + "    v_textureCoordinates = a_textureCoordinates;\n"
            + "    gl_Position = u_modelViewProjectionMatrix * a_position;\n"
            + "}";

    /**
     * Created on the first getInstance call and reused after that, so the fragment resource is
     * read only once per process.
     */
    private static VerticalBlurShaderProgram sInstance;

    private VerticalBlurShaderProgram(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    @Override
    protected void link(GLState pGLState) throws ShaderProgramLinkException {
        // Attribute bindings only take effect at link time, so they must come before super.link;
        // they pin each attribute to the location that the sprite batch's buffer enables.
        GLES20.glBindAttribLocation(mProgramID, ShaderProgramConstants.ATTRIBUTE_POSITION_LOCATION, ShaderProgramConstants.ATTRIBUTE_POSITION);
        GLES20.glBindAttribLocation(mProgramID, ShaderProgramConstants.ATTRIBUTE_COLOR_LOCATION, ShaderProgramConstants.ATTRIBUTE_COLOR);
        GLES20.glBindAttribLocation(mProgramID, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES_LOCATION, ShaderProgramConstants.ATTRIBUTE_TEXTURECOORDINATES);
        super.link(pGLState);
    }

    @Override
    public void bind(GLState pGLState, VertexBufferObjectAttributes pVertexBufferObjectAttributes) {
        super.bind(pGLState, pVertexBufferObjectAttributes);
        // Set on every bind because the matrix differs between draws with each entity's transform
        // and the camera.
        setUniform(ShaderProgramConstants.UNIFORM_MODELVIEWPROJECTIONMATRIX, pGLState.getModelViewProjectionGLMatrix());
        setTexture(ShaderProgramConstants.UNIFORM_TEXTURE_0, 0);
    }

    public static synchronized VerticalBlurShaderProgram getInstance(Context context) {
        if (sInstance == null) {
            String name = context.getResources().getResourceEntryName(R.raw.vertical_blur_fragment_shader);
            sInstance = new VerticalBlurShaderProgram(ResourceUtil.readRawTextResource(context, name));
        }
        return sInstance;
    }
}
