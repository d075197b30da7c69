/*
 * Draws a plain grid game: every visible sprite in game.sprites, a frame over selected ones, and
 * then the base result mark on top. Nothing is drawn, not even the mark, until the game has built
 * its sprites.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

///
/// @brief
///		记忆方块－界面逻辑
///
public class GameViewBlock extends GameView
{
	public GameViewBlock( Context context, AttributeSet attrs )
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
		// Touches are not passed to the game here; the subclasses forward them.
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

		if ( game.sprites != null )
		{
			for ( int a = 0; a < game.row; a++ )
			{
				for ( int b = 0; b < game.col; b++ )
				{
					if ( game.sprites[ a ][ b ].hidden == false )
					{
						//绘图
						canvas.drawBitmap( game.sprites[ a ][ b ].bmp, null
								, game.sprites[ a ][ b ].rect, paint );

						if ( game.sprites[ a ][ b ].selected == true )
						{
							// 绘制外边框
							canvas.drawBitmap( bmp_frame, null
									, game.sprites[ a ][ b ].rect, paint );
						}
					}
				}
			}

			super.onDraw( canvas );
		}
	}
}
