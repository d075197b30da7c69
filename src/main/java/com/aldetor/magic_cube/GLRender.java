/*
 * Loads six textures once the surface exists and sets a 45 degree perspective on each resize. Each
 * frame clears the screen, moves the cube to z, rotates it by xrot about x and then yrot about y,
 * and draws each face as a four-vertex triangle strip with its own texture. set_take_picture asks
 * for the next frame to be copied into take_picture right after it is drawn, on the GL thread.
 */
package com.aldetor.magic_cube;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the magic cube: one GLImage bitmap on each face, turned by xrot and yrot, unlit so the
 * face colours come back exact when a frame is read into take_picture.
 */
public class GLRender implements GLSurfaceView.Renderer
{
	public float xrot, yrot;
	public Bitmap take_picture;

	private final float START_Z = -6.0f;
	private float z = START_Z;
	private boolean b_take_picture = false;
	private int width, height;
	private int[] textures = new int[6];

	// 六个面，每面四个顶点（三角带）
	private final float[] vertices = {
		-1, -1,  1,   1, -1,  1,  -1,  1,  1,   1,  1,  1,	// 前
		 1, -1, -1,  -1, -1, -1,   1,  1, -1,  -1,  1, -1,	// 后
		-1, -1, -1,  -1, -1,  1,  -1,  1, -1,  -1,  1,  1,	// 左
		 1, -1,  1,   1, -1, -1,   1,  1,  1,   1,  1, -1,	// 右
		-1,  1,  1,   1,  1,  1,  -1,  1, -1,   1,  1, -1,	// 上
		-1, -1, -1,   1, -1, -1,  -1, -1,  1,   1, -1,  1,	// 下
	};
	/**
	 * Each face's corners run bottom-left, bottom-right, top-left, top-right, and t runs downward
	 * the way a bitmap's rows do, so each picture shows upright. The constructor repeats these
	 * coordinates for all six faces.
	 */
	private final float[] coords = {
		0, 1,  1, 1,  0, 0,  1, 0,
	};
	private FloatBuffer vertex_buffer = float_buffer(vertices);
	private FloatBuffer coord_buffer;

	public GLRender()
	{
		float[] all = new float[coords.length * 6];
		for (int i = 0; i < 6; i++)
			System.arraycopy(coords, 0, all, i * coords.length, coords.length);
		coord_buffer = float_buffer(all);
	}

	private static FloatBuffer float_buffer(float[] a)
	{
		// GL pointer calls need direct buffers in native byte order; each float takes 4 bytes, so
		// the 72 vertex floats take 288.
		FloatBuffer fb = ByteBuffer.allocateDirect(a.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(a);
		fb.position(0);
		return fb;
	}

	public void reset_z()
	{
		z = START_Z;
	}

	public void set_take_picture()
	{
		b_take_picture = true;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		gl.glClearColor(0, 0, 0, 0);
		// Turning dither off and, below, using GL_NEAREST filtering keep each texel's colour
		// unmixed.
		gl.glDisable(GL10.GL_DITHER);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glShadeModel(GL10.GL_FLAT);

		// The order here sets which picture goes on which face: front, back, left, right, top,
		// bottom, as the vertex blocks run.
		Bitmap[] faces = { GLImage.bmp_attention, GLImage.bmp_solve_problem, GLImage.bmp_about,
				GLImage.bmp_memory, GLImage.bmp_speed, GLImage.bmp_imaginal_thinking };
		gl.glGenTextures(6, textures, 0);
		for (int i = 0; i < 6; i++)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, faces[i], 0);
		}
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		this.width = width;
		this.height = height;
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45.0f, (float) width / height, 0.1f, 100.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}

	public void onDrawFrame(GL10 gl)
	{
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, z);
		gl.glRotatef(xrot, 1, 0, 0);
		gl.glRotatef(yrot, 0, 1, 0);
		// A white vertex colour leaves the textures' colours as they are under the default
		// modulate mode.
		gl.glColor4f(1, 1, 1, 1);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertex_buffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, coord_buffer);
		for (int i = 0; i < 6; i++)
		{
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
		}
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);

		// The flag is cleared before reading, so one request gives one picture, read from the
		// frame just drawn before it is swapped.
		if (b_take_picture)
		{
			b_take_picture = false;
			take_picture = read_pixels(gl);
		}
	}

	// 读回当前帧：RGBA 转 ARGB，并上下翻转
	private Bitmap read_pixels(GL10 gl)
	{
		IntBuffer ib = IntBuffer.allocate(width * height);
		gl.glReadPixels(0, 0, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
		int[] src = ib.array();
		int[] dst = new int[width * height];
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				// The shifts take red from the int's low byte and alpha from its high byte; for
				// example, p 0xFF0000FF becomes ARGB 0xFFFF0000. GL counts rows from the bottom,
				// so row y goes to height - 1 - y.
				int p = src[y * width + x];
				int r = p & 0xff, g = (p >> 8) & 0xff, b = (p >> 16) & 0xff, a = (p >>> 24);
				dst[(height - 1 - y) * width + x] = (a << 24) | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(dst, width, height, Bitmap.Config.ARGB_8888);
	}
}
