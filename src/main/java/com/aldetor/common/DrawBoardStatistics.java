/*
 * Draws a semicircular gauge: a white track, a red-yellow-green gradient arc filled up to the
 * given angle, and a pointer bitmap rotated to match. init stores the angle and context and starts
 * a thread that polls the view size until it is nonzero. The thread then asks mHandler to
 * invalidate, so onDraw runs with real dimensions. init must be called first, because onDraw uses
 * context to load the pointer image.
 */
package com.aldetor.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DrawBoardStatistics extends View {
	public Context context;
	public int width, height;
	public ThreadGetSize thread;
	public float angle;
	public final int MESSAGE_UPDATE_BOARD = 1001;// 线程消息
	public final int space = 30;

	public DrawBoardStatistics(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void init(Context context, int angle) {
		width = 0;
		height = 0;
		this.angle = angle;
		this.context = context;
		thread = new ThreadGetSize();
		thread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1F);
		paint.setPathEffect(null);
		paint.setColor(Color.rgb(0x78, 0x78, 0xe6));

		if (height == 0 || width == 0)
			return;

		float x = 0, y = 0, space, r;
		x = width / 2;
		y = height / 2;
		// The local space shadows the 30-pixel field. The square below has side 2r + space = width
		// - space; width 900 gives space 500, r -50 and a 400-pixel square from x 250 to 650,
		// starting at top 80.
		space = width / 1.8f;
		r = (width - space * 2) / 2;
		Log.e("Sam", "width==" + width + ", height==" + height + ", space==" + space);

		RectF rectf = new RectF(x - r - space / 2, 80, x + r + space / 2, 80 + 2 * r + space / 2
				+ space / 2);
		Log.e("Sam", "RECTF__width==" + rectf.width() + ", height==" + rectf.height());

		paint.setStrokeWidth(60);
		paint.setColor(Color.WHITE);
		// Starting at -180 degrees, the left side, and sweeping 180 degrees clockwise draws the
		// upper half of the circle.
		canvas.drawArc(rectf, -180, 180, false, paint); // 底色弧形

		// This is the left edge of the centered square, so the gradient runs from red at the arc's
		// left end to green at its right end.
		int l = (int) (width - rectf.width()) / 2;
		Shader mShader = new LinearGradient(l, 0, l + rectf.width(), 0, new int[] {
				Color.RED, Color.YELLOW, Color.GREEN }, null, Shader.TileMode.CLAMP);
		paint.setShader(mShader);
		// The sweep equals angle, so 90 fills the left half of the track and 180 fills all of it.
		canvas.drawArc(rectf, -180, angle, false, paint);

		Bitmap bmp = Public.get_bitmap(context, "pointer");
		// The rotated bitmap is stretched into the arc's square, grown by 30 pixels on each side.
		Rect rect = new Rect((int) rectf.left - 30, (int) rectf.top - 30, (int) rectf.right + 30,
				(int) rectf.bottom + 30);

		Matrix matrix = new Matrix();
		matrix.postScale(1, 1); // 长和宽放大缩小的比例
		// An angle of 160 leaves the image unrotated.
		matrix.postRotate(angle - 160); // 图片旋转角度
		Bitmap dstbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
				true);
		canvas.drawBitmap(dstbmp, null, rect, paint);
	}

	/***
	 * 线程
	 */
	class ThreadGetSize extends Thread {
		@Override
		public void run() {
			while (true) {
				height = getHeight();
				width = getWidth();
				if (height > 0 && width > 0) {
					Message msg = mHandler.obtainMessage(MESSAGE_UPDATE_BOARD);
					mHandler.sendMessage(msg);
					break;
				} else {
					try {
						sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_UPDATE_BOARD:
				invalidate();
				break;
			}
		}
	};

}
