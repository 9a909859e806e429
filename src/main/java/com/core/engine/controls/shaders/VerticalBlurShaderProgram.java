package com.core.engine.controls.shaders;

import android.content.Context;

import com.core.R;
import com.core.engine.utils.ResourceUtil;

import org.andengine.opengl.shader.ShaderProgram;

/**
 * Blurs the spinning reels vertically. The fragment shader is read from
 * R.raw.vertical_blur_fragment_shader; the vertex shader hands on the sprite batch's position,
 * colour and texture coordinates. One instance serves every caller.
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

    private static VerticalBlurShaderProgram sInstance;

    private VerticalBlurShaderProgram(String fragmentShader) {
        super(VERTEX_SHADER, fragmentShader);
    }

    public static synchronized VerticalBlurShaderProgram getInstance(Context context) {
        if (sInstance == null) {
            String name = context.getResources().getResourceEntryName(R.raw.vertical_blur_fragment_shader);
            sInstance = new VerticalBlurShaderProgram(ResourceUtil.readRawTextResource(context, name));
        }
        return sInstance;
    }
}
