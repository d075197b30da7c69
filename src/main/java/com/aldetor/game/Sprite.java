/*
 * A drawable item: a bitmap, a destination rect and flags that the game views read. move_to slides
 * the rect on its own thread and reports each step, and the end, to a SpriteListener. The rect is
 * changed in place, so anything holding it, a clone included, sees the motion.
 */
package com.aldetor.game;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

///
/// @brief
///		游戏中根据图片支持的基类
///		图片支持具体克隆，移动及回调功能
///
public class Sprite implements Cloneable
{
	public String filename;
	public Bitmap bmp;
	public Rect rect;
	public boolean selected = false;	//是否被选中
	public boolean hidden = false;		//是否绘制
	public boolean enable = true;		//是否可选中

	/**
	 * A value set by each game; GameStackDish stores 0 on the side view and on the correct group.
	 */
	public int index;

	@Override
	public Object clone()
	{
		Sprite o = null;

		try
		{
			// Object.clone copies fields shallowly, so the clone shares bmp and rect with the
			// original.
			o = ( Sprite )super.clone();   
		}
		catch( CloneNotSupportedException e )
		{
			System.out.println( e.toString() );
		}

		return o;
	}

	//精灵图片监听器，用于在图片移动时不断更新
	private SpriteListener spriteListener = null;

	public void set_update_listener( SpriteListener listener )
	{
		spriteListener = listener;
	}

	private ThreadMove thread_move;

	//移动,目标点，时间默认200毫秒
	public void move_to( Point p )
	{
		thread_move = new ThreadMove( p );

		thread_move.start();
	}

	//移动,目标点，时间指定
	public void move_to( Point p, int time )
	{
		thread_move = new ThreadMove( p, time );

		thread_move.start();
	}

	public class ThreadMove extends Thread
	{
		public Point p;

		public int time;

		public ThreadMove( Point p )
		{
			this.p = p;
			time = 200;
		}

		public ThreadMove( Point p, int time )
		{
			this.p = p;
			this.time = time;
		}

		@Override
		public void run()
		{
			super.run();
			
			// Steps are 10 ms apart, so the default 200 ms gives 20 steps. A time under 10 gives
			// no steps, and the sprite stays put before onStop.
			int count = time / 10;
			
			int sprite_width = rect.width();
			int sprite_height = rect.height();
			
			//单次移动增加的x,y
			float x = ( p.x - rect.left - sprite_width / 2 ) / ( float )count;
			float y = ( p.y - rect.top - sprite_height / 2 ) / ( float )count;
			int left = rect.left, top = rect.top;

			for ( int a = 0; a < count; a++ )
			{
				// Each step is placed from the start, so no fraction is lost on the way.
				rect.left = left + Math.round( x * ( a + 1 ) );
				rect.top = top + Math.round( y * ( a + 1 ) );
				
				rect.right = rect.left + sprite_width;
				rect.bottom = rect.top + sprite_height;

				// Listeners are called on this move thread, not on the UI thread.
				if ( spriteListener != null )
				{
					spriteListener.onUpdate( Sprite.this );
				}
				
				try
				{
					sleep( 10 );
				}
				catch ( InterruptedException e )
				{
					e.printStackTrace();
				}
			}
			
			if ( spriteListener != null )
			{
				spriteListener.onStop( Sprite.this );
			}
		}
	}
}
