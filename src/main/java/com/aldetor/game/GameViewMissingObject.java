/*
 * Draws the missing-object game: the sprite grid with frames on selected cells, then the row of
 * select_sprites options once state_dropped is set, then a filter band across the middle, and last
 * the result mark. Each touch goes to the game first. The game is cast to GameMissingObject, so
 * the view must be paired with one.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.aldetor.common.Public;

///
/// @brief
///		少了什么（视觉搜索）－界面逻辑
///
public class GameViewMissingObject extends GameView
{
	public GameViewMissingObject( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	@Override
	public void init( Context context, Game game )
	{
		super.init( context, game );

		// Loaded after super.init, so m_context is already set.
		bmp_filter = Public.get_bitmap( m_context, "img_filter" );
	}

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		game.onTouchEvent( event );

		return super.onTouchEvent( event );
	}

	public Bitmap bmp_filter;

	@Override
	protected void onDraw( Canvas canvas )
	{
		Paint paint = new Paint();
		paint.setAntiAlias( true );
		paint.setStyle( Paint.Style.FILL );
		paint.setStrokeWidth( 1 );
		paint.setPathEffect( null );

		GameMissingObject g = ( GameMissingObject )game;

		if ( g.sprites != null )
		{
			for ( int a = 0; a < g.row; a++ )
			{
				for ( int b = 0; b < g.col; b++ )
				{
					if ( g.sprites[ a ][ b ].hidden == false )
					{
						// 绘图
						canvas.drawBitmap( g.sprites[ a ][ b ].bmp, null
								, g.sprites[ a ][ b ].rect, paint );

						if ( g.sprites[ a ][ b ].selected == true )
						{
							// 绘制外边框
							canvas.drawBitmap( bmp_frame, null
									, g.sprites[ a ][ b ].rect, paint );
						}
					}
				}
			}

			//////////////////////////////////////////////////////////

			// 绘制选项图片
			if ( g.state_dropped == true )
			{
				// Draws one option per column, with the same hidden and selected handling as the
				// grid.
				for ( int b = 0; b < g.col; b++ )
				{
					if ( g.select_sprites[ b ].hidden == false )
					{
						// 绘图
						canvas.drawBitmap( g.select_sprites[ b ].bmp, null
								, g.select_sprites[ b ].rect, paint );

						if ( g.select_sprites[ b ].selected == true )
						{
							// 绘制外边框
							canvas.drawBitmap( bmp_frame, null
									, g.select_sprites[ b ].rect, paint );
						}
					}
				}
			}

			// The band is 0.116 of the width tall, centred vertically and inset 30 px on each
			// side, so a 1080 px wide view gets a 125 px band.
			int filter_height = ( int )( width * 0.116f );
			int top = ( height - filter_height ) / 2;

			Rect filter_rect = new Rect( 30, top, width - 30, top + filter_height );

			canvas.drawBitmap( bmp_filter, null, filter_rect, paint );

			super.onDraw( canvas );
		}
	}
}
