/*
 * Grid view for the block-matching game. It reuses GameViewBlock's drawing and only adds
 * forwarding of each touch to the game before View's default handling.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

///
/// @brief
///		方块匹配（点阵匹配）－界面逻辑
///
public class GameViewBlockMatching extends GameViewBlock
{
	public GameViewBlockMatching( Context context, AttributeSet attrs )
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
		super.onDraw( canvas );
	}
}
