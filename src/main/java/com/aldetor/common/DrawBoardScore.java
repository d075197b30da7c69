/*
 * Draws a line chart of values from 0 to 100, one per column, and colors each segment by whether
 * its column is marked wrong. init stores the data and starts a background thread that polls the
 * view size every 10 ms until layout gives a nonzero width and height. The thread then posts a
 * message to mHandler, whose invalidate() call triggers onDraw. onDraw returns early while either
 * size is zero. mind_data and wrong_data need at least col_count entries.
 */
package com.aldetor.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class DrawBoardScore extends View {
	/**
	 * ThreadGetSize writes width and height, and onDraw reads them; onDraw recomputes row_height
	 * and col_width on every draw.
	 */
	public int width, height, row_count, col_count;
	public float row_height, col_width;
	public ThreadGetSize thread;
	public int[] mind_data;
	public boolean[] wrong_data;
	public final int MESSAGE_UPDATE_BOARD = 1001;
	/**
	 * Margin in pixels above the chart, below it and to its right.
	 */
	public final int space = 30;

	public DrawBoardScore(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void init(int col_count, int[] mind_data, boolean[] wrong_data) {
		width = 0;
		height = 0;
		row_count = 8;
		this.col_count = col_count;
		this.mind_data = mind_data;
		this.wrong_data = wrong_data;
		// A zero count becomes 1 so the col_width divisions never divide by zero.
		if (this.col_count == 0)
			this.col_count = 1;
		Log.e("Sam", "col_count====" + this.col_count);
		thread = new ThreadGetSize();
		thread.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int col, row, content_left, content_width, value;
		float top, bottom;
		String str;

		Rect rect_board = new Rect(0, 0, width, height);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1F);
		paint.setPathEffect(null);
		paint.setColor(Color.rgb(0xFF, 0xFF, 0xFF));

		if (height == 0 || width == 0)
			return;
		content_left = 110;
		content_width = width - content_left - space;
		// row_count is fixed at 8 in init, which gives six label rows. The division is done in
		// ints, so height 660 gives (660 - 60) / 6 = 100.
		row_height = (height - space * 2) / (row_count - 2);
		// This is the pixel width of ten data columns, used to space the X labels. For example,
		// content_width 600 and col_count 60 give 10 * 10 = 100.
		col_width = (float) content_width / col_count * 10;
		top = 0;
		row = 0;
		PointF pt = new PointF();

		paint.setTextSize(38);
		paint.setTextAlign(Paint.Align.RIGHT);
		pt.x = 100;
		pt.y = top + space + row_height / 2 + 15;
		value = 100;
		// Labels run 100, 80, 60, 40, 20, 0, each centered in its row and pushed down 15 pixels
		// for the text baseline; with row_height 100 the first one sits at y 95.
		for (row = 0; row < row_count - 2; ++row) {
			str = String.format("%d", value);
			canvas.drawText(str, pt.x, pt.y, paint);
			pt.y += row_height;
			value -= 20;
		}

		// 画基准线
		paint.setColor(Color.rgb(0x78, 0x78, 0xe6));
		top += space + row_height / 2;
		pt.x = content_left;
		pt.y = top;
		for (row = 0; row < row_count - 2; ++row) {
			canvas.drawLine(pt.x, pt.y, pt.x + content_width, pt.y, paint);
			pt.y += row_height;
		}
		// 最后pt.y会下移, 应该移回最后一条基准线
		pt.y -= row_height;
		// With row_height 100, the grid lines run from y 80 down to bottom 580.
		bottom = pt.y;

		// 画X坐标
		paint.setColor(Color.rgb(0xff, 0xff, 0xff));
		pt.x = content_left;
		pt.y += 40;
		value = 10;
		// One label for each full ten columns; 25 columns give only the labels 10 and 20.
		for (row = 0; row < col_count / 10; ++row) {
			pt.x += col_width;
			str = String.format("%d", value);
			canvas.drawText(str, pt.x, pt.y, paint);
			value += 10;
		}

		// 画基线
		paint.setColor(Color.rgb(0x40, 0x62, 0xce));
		paint.setStrokeWidth(2);
		canvas.drawLine(content_left, space, content_left, bottom, paint);

		// 画点
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL);
		if (wrong_data[0])
			paint.setColor(Color.rgb(0xff, 0x08, 0x04));
		else
			paint.setColor(Color.rgb(0x26, 0xd7, 0xe8));
		// row_height now means pixels per value point: (580 - 80) / 100 = 5, so value 100 lands on
		// the top line and 0 on the bottom line.
		row_height = (bottom - top) / 100;
		col_width = (float) content_width / col_count;
		PointF pt2 = null;
		pt2 = new PointF();
		pt2.x = content_left + col_width * 0;
		pt2.y = top + row_height * (100 - mind_data[0]);
		canvas.drawPoint(pt2.x, pt2.y, paint);
		for (col = 1; col < col_count; ++col) {
			pt.x = content_left + col_width * col;
			pt.y = top + row_height * (100 - mind_data[col]);
			// Each segment takes the color of its right-hand point, red when that column is wrong.
			if (wrong_data[col])
				paint.setColor(Color.rgb(0xff, 0x08, 0x04));
			else
				paint.setColor(Color.rgb(0x26, 0xd7, 0xe8));
			canvas.drawLine(pt2.x, pt2.y, pt.x, pt.y, paint);
			pt2.x = pt.x;
			pt2.y = pt.y;
		}
	}

	/***
	 * 线程
	 */
	class ThreadGetSize extends Thread {

		public ThreadGetSize() {

		}

		@Override
		public void run() {
			while (true) {
				// The sizes are read on this thread, not the UI thread, and stored into the fields
				// that onDraw uses.
				height = getHeight();
				width = getWidth();
				Log.e("", "height=" + height + ", width=" + width + ", col_count" + col_count);
				if (height > 0 && width > 0) {
					// This value is replaced when onDraw recomputes col_width.
					col_width = width / col_count;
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

	/**
	 * The Handler binds to the looper of the thread that builds the view, so invalidate() runs
	 * there rather than on ThreadGetSize.
	 */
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
