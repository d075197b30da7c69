/*
 * Draws the stack-dish board from GameStackDish: both frames with their side-view and top-view
 * captions, the side stack in row 0, each top-view group, and last the result mark. It relies on
 * set_size having created the frames before the sprites exist.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

///
/// @brief
///		堆盘子－界面逻辑
///
public class GameViewStackDish extends GameView
{
	public GameViewStackDish( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}
	
	@Override
	public void init( Context context, Game game )
	{
		super.init( context, game );
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		game.onTouchEvent( event );

		return super.onTouchEvent( event );
	}
	
	@Override
	protected void onDraw( Canvas canvas )
	{
		Paint paint = new Paint();

		paint.setAntiAlias( true );
		paint.setStyle( Paint.Style.FILL );
		paint.setStrokeWidth( 1 );
		paint.setPathEffect( null );

		paint.setTextSize( 44 );
		paint.setColor( Color.WHITE );

		GameStackDish g = ( GameStackDish )game;

		if ( g.sprites != null )
		{
			//绘图
			canvas.drawBitmap( g.img_frame_top.bmp, null, g.img_frame_top.rect, paint );
			canvas.drawBitmap( g.img_frame_bottom.bmp, null, g.img_frame_bottom.rect, paint );

			// The width is measured once on the side-view label and reused for the top-view label,
			// which has the same number of characters.
			int name_width = ( int )paint.measureText( "侧视图" );
			Rect name_rect_left = new Rect( g.img_frame_top.rect.left + g.img_frame_top.rect.width() / 2 - name_width / 2
					, g.img_frame_top.rect.bottom - 15
					, g.img_frame_top.rect.left + g.img_frame_top.rect.width() / 2 + name_width
					, g.img_frame_top.rect.bottom );

			canvas.drawText( "侧视图", name_rect_left.left, name_rect_left.top, paint );

			Rect name_rect_bottom = new Rect( g.img_frame_bottom.rect.left + g.img_frame_bottom.rect.width() / 2 - name_width / 2
					, g.img_frame_bottom.rect.bottom - 15
					, g.img_frame_bottom.rect.left + g.img_frame_bottom.rect.width() / 2 + name_width
					, g.img_frame_bottom.rect.bottom );

			canvas.drawText( "顶视图", name_rect_bottom.left, name_rect_bottom.top, paint );

			for ( int a = 0; a < 1; a++ )
			{
				for ( int b = 0; b < g.col; b++ )
				{
					canvas.drawBitmap( g.sprites[ a ][ b ].bmp, null
							, g.sprites[ a ][ b ].rect, paint );
				}
			}

			for ( int a = 1; a < g.row; a++ )
			{
				// Groups are painted largest first, since sizes are sorted ascending, so smaller
				// dishes land on top of larger ones.
				for ( int b = g.col - 1; b >= 0; b-- )
				{
					if ( g.sprites[ a ][ b ].hidden == false )
					{
						canvas.drawBitmap( g.sprites[ a ][ b ].bmp, null
								, g.sprites[ a ][ b ].rect, paint );

						// Only the largest dish gets the frame, matching
						// GameStackDish.onTouchEvent, which selects only that column.
						if ( g.sprites[ a ][ b ].selected == true
								&& b == g.col - 1 )
						{
							// 绘制外边框
							canvas.drawBitmap( bmp_frame, null
									, g.sprites[ a ][ b ].rect, paint );
						}
					}
				}
			}

			super.onDraw( canvas );
		}
	}
}
