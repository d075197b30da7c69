/*
 * Draws the quick-pick game: visible grid sprites, then the two images and two buttons from
 * GameQuickPick, a frame on each selected button, and last the result mark. Touches are forwarded
 * to the game first, and the cast requires the game to be a GameQuickPick.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

///
/// @brief
///		快速选择（物品辨识）界面逻辑
///
public class GameViewQuickPick extends GameView
{
	public GameViewQuickPick( Context context, AttributeSet attrs )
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

		GameQuickPick g = ( GameQuickPick )game;

		if ( g.sprites != null )
		{
			for ( int a = 0; a < g.row; a++ )
			{
				for ( int b = 0; b < g.col; b++ )
				{
					if ( g.sprites[ a ][ b ].hidden == false )
					{
						canvas.drawBitmap( g.sprites[ a ][ b ].bmp, null
								, g.sprites[ a ][ b ].rect, paint );
					}
				}
			}

			// The images and buttons are drawn without checking hidden; only the grid sprites
			// honour that flag.
			canvas.drawBitmap( g.img_left.bmp, null, g.img_left.rect, paint );
			canvas.drawBitmap( g.img_right.bmp, null, g.img_right.rect, paint );

			canvas.drawBitmap( g.btn_left.bmp, null, g.btn_left.rect, paint );
			canvas.drawBitmap( g.btn_right.bmp, null, g.btn_right.rect, paint );

			//绘制选择外边框
			if ( g.btn_left.selected == true )
			{
				canvas.drawBitmap( bmp_frame, null, g.btn_left.rect, paint );
			}

			if ( g.btn_right.selected == true )
			{
				canvas.drawBitmap( bmp_frame, null, g.btn_right.rect, paint );
			}

			super.onDraw( canvas );
		}
	}
}
