/*
 * Base view for the games: init loads the selection frame and the right and wrong marks, then
 * starts a thread that waits for layout. When width and height are both positive, that thread
 * calls game.set_size and posts MESSAGE_UPDATE_BOARD, which mHandler turns into invalidate() on
 * the thread that created the view. onDraw itself draws only the centred result mark when
 * game.b_show_result is set. Subclasses draw their boards first and call it last, so the mark lies
 * on top.
 */
package com.aldetor.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GameView extends View
{
	public static final int MESSAGE_UPDATE_BOARD = 1001;

	protected Context m_context = null;

	protected int width;	//View的宽
	protected int height;	//View的高

	public Bitmap bmp_frame;
	public Bitmap bmp_right;
	public Bitmap bmp_error;
	
	/**
	 * The game whose state is drawn and, in subclasses, given touches. It is set in init, which
	 * must run before any drawing.
	 */
	protected Game game;

	public GameView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	public void init( Context context, Game game )
	{
		m_context = context;

		BitmapDrawable bmpDraw = null;
		InputStream is = null;
		Resources res = m_context.getResources(); 
		
		this.game = game;
		
		width = 0;
		height = 0;
		
		//形状边框图片的加载
		is = res.openRawResource( res.getIdentifier( "matching_frame", "drawable", m_context.getPackageName() ) ); 
		bmpDraw = new BitmapDrawable( is );
		bmp_frame = bmpDraw.getBitmap();
		try { is.close(); } catch ( IOException e ) { e.printStackTrace(); }

		//正确标识图片加载
		is = res.openRawResource( res.getIdentifier( "img_right", "drawable", m_context.getPackageName() ) );
		bmpDraw = new BitmapDrawable( is );
		bmp_right = bmpDraw.getBitmap();
		try { is.close(); } catch ( IOException e ) { e.printStackTrace(); }

		//错误标识图片加载
		is = res.openRawResource( res.getIdentifier( "img_error", "drawable", m_context.getPackageName() ) );
		bmpDraw = new BitmapDrawable( is );
		bmp_error = bmpDraw.getBitmap();
		try { is.close(); } catch ( IOException e ) { e.printStackTrace(); }
		
		thread_get_size = new ThreadGetSize();
		thread_get_size.start();
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		return super.onTouchEvent( event );
	}
	
	//收到更新消息时重绘界面
	@SuppressLint( "HandlerLeak" )
	protected final Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			switch( msg.what )
			{
			case MESSAGE_UPDATE_BOARD:
				invalidate();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		super.onDraw( canvas );
		
		Paint paint = new Paint();

		paint.setAntiAlias( true );

		paint.setStyle( Paint.Style.FILL );
		paint.setStrokeWidth(1);
		paint.setPathEffect( null );

		if ( game.b_show_result == true )
		{
			//正确结果
			if ( game.b_won == true )
			{
				int right_width = width / 6;
				// The right mark is width/3 wide and 0.8181 times that tall, centred: a 1080 px
				// wide view gets a mark of 360 by 294 px starting at x 360.
				int right_height = ( int )( right_width * 0.8181f );
				int x = width / 2 - right_width;
				int y = height / 2 - right_height;

				Rect rect = new Rect( x, y, x + right_width * 2, y + right_height * 2 );
				canvas.drawBitmap( bmp_right, null, rect, paint );
			}
			else //错误结果
			{
				// The error mark is a square width/3 on a side, centred the same way.
				int error_width = width / 6;
				int error_height = error_width;
				int x = width / 2 - error_width;
				int y = height / 2 - error_height;

				Rect rect = new Rect( x, y, x + error_width * 2, y + error_height * 2 );
				canvas.drawBitmap( bmp_error, null, rect, paint );
			}
		}
	}

	private ThreadGetSize thread_get_size;

	//线程：获取View的高和宽，取到实际的高和宽时，设置游戏尺寸并通知重绘
	class ThreadGetSize extends Thread
	{
		@Override
		public void run()
		{
			// getWidth and getHeight stay 0 until layout, so this loop polls every 10 ms. set_size
			// therefore runs on this thread, not the UI thread.
			while ( true )
			{
				height = getHeight();
				width = getWidth();

				if ( height > 0 && width > 0 )
				{
					game.set_size( width, height );
					
					// The redraw is requested through mHandler rather than from this thread.
					Message msg = mHandler.obtainMessage( MESSAGE_UPDATE_BOARD );
					mHandler.sendMessage( msg );

					break;
				}
				else
				{
					try
					{
						sleep( 10 );
					}
					catch ( InterruptedException e )
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
}
