/*
 * Gives only the two-argument constructor, the one layout inflation calls.
 */
package com.aldetor.magic_cube;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * The cube's surface, inflated from the main layout (id cube); MainActivity sets its renderer.
 */
public class MyGLSurfaceView extends GLSurfaceView {
	public MyGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
