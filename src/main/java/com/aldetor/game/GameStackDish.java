/*
 * Builds and judges stack-dish rounds: step() lays out one side view of distinct-sized dishes plus
 * two or three top-view groups, one of which is made to repeat the side view's colours in order.
 * set_size must run first, since step() places sprites against the frames it creates. A touch
 * selects a group, and 100 ms later win() or lose() follows from comparing its index with the side
 * view's.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

import java.util.Arrays;
import java.util.Random;

///
/// @brief
///		堆盘子－游戏逻辑
///
public class GameStackDish extends Game
{

	public GameStackDish( Context context, int countdown_time, int playing_time )
	{
		super( context, countdown_time, playing_time );

		name = context.getString( R.string.stack_dish );

		Random r = new Random();

		// Thresholds vary per game: level_0 is 10–14, level_1 is 20–24 and level_2 is 30–34.
		level_0 = 10 + r.nextInt( 5 );
		level_1 = 20 + r.nextInt( 5 );
		level_2 = 30 + r.nextInt( 5 );
	}

	public Sprite img_frame_top;
	public Sprite img_frame_bottom;

	@Override
	public void set_size( int width, int height )
	{
		super.set_size( width, height );

		img_frame_top = new Sprite();
		img_frame_top.bmp = Public.get_bitmap( m_context, "bg_dish" );

		// The top frame takes 45% of the height left after 240 px of margins. At a height of 1200
		// px it ends at 80 + 432 = 512, and the bottom frame spans 592 to 1120.
		img_frame_top.rect = new Rect( 60, 80, width - 60,  80 + ( int )( ( height - 240 ) * 0.45f ) );

		img_frame_bottom = new Sprite();
		img_frame_bottom.bmp = Public.get_bitmap( m_context, "bg_dish" );

		img_frame_bottom.rect = new Rect( img_frame_top.rect.left
				, img_frame_top.rect.bottom + 80
				, img_frame_top.rect.right
				, height - 80 );

		sprite_size = width / 5;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	protected void calculate_score()
	{
		super.calculate_score();

		// 当前时间
		long current_time = Public.get_time_ms();

		// 两次操作，间隔时间短于 1400，算快速点击
		if ( current_time - last_won_time < 1400 )
		{
			fast_count += 1;
		}
		else
		{
			// 间隔时间较长，重新计数
			fast_count = 0;
		}

		// 每连续点击4次以上，重新计数
		if ( fast_count >= 4 )
		{
			fast_count = 0;
		}

		// 根据连续点击的次数，计算得分
		if ( fast_count == 0 )
		{
			step_score = 10;
		}
		else
		{
			// Quick calls in a row score 20, 30 and 40, then wrap back to 10.
			step_score = ( fast_count + 1 ) * 10;
		}

		score += step_score;

		send_message_score();

		last_won_time = current_time;
	}

	///////////////////////////////////////////////////////////////////////////

	@Override
	public void step()
	{
		super.step();

		if ( b_playing == false )
		{
			return;
		}

		// Up to level_0 there are two groups of three dishes, up to level_1 two groups of four,
		// and beyond that three groups of five. Row 0 is always the side view.
		if ( step <= level_0 )
		{
			row = 3;
			col = 3;
		}
		else if ( step <= level_1 )
		{
			row = 3;
			col = 4;
		}
		else if ( step <= level_2 )
		{
			row = 4;
			col = 5;
		}
		else if ( step > level_2 )
		{
			row = 4;
			col = 5;
		}

		sprites = new Sprite[ row ][ col ];

		Random random = new Random();

		filenames = new String[ 8 ];

		for ( int i = 0; i < 8; i++ )
		{
			filenames[ i ] = String.format( "dish_side_%d", i );
		}

		// 打乱顺序
		Public.shuffle( filenames );

		dish_sizes = new int[ col ];

		int[] sizes = new int[ 6 ];

		for ( int i = 0; i < sizes.length; i++ )
		{
			sizes[ i ] = i;
		}

		Public.shuffle( sizes );
		// Sizes within a step are distinct: the six values 0..5 are shuffled, the first col are
		// kept and then sorted, so {4,1,3} becomes {1,3,4}.
		System.arraycopy( sizes, 0, dish_sizes, 0, col );

		Arrays.sort( dish_sizes );

		// 构建侧视图
		int dish_size = 70;
		int alt_size = 40;
		int ox = width / 2;	// 起始坐标
		int oy = img_frame_top.rect.bottom - 80 - 20 - col * alt_size;

		for ( int a = 0; a < col; a++ )
		{
			sprites[ 0 ][ a ] = new Sprite();

			sprites[ 0 ][ a ].filename = filenames[ a ];
			sprites[ 0 ][ a ].index = 0;
			sprites[ 0 ][ a ].bmp = Public.get_bitmap( m_context, sprites[ 0 ][ a ].filename );

			// Side width is (size+1)*70, which gives 140, 280 and 350 px for {1,3,4}. The widest
			// is at the bottom because each column index moves down 40 px.
			int size = ( dish_sizes[ a ] + 1 ) * dish_size;

			int left = ox - size / 2;
			int top = oy + a * alt_size;

			sprites[ 0 ][ a ].rect = new Rect( left, top, left + size, top + alt_size );
		}

		for ( int i = 0; i < 8; i++ )
		{
			filenames[ i ] = String.format( "dish_%d", i );
		}

		// 构建顶视图
		dish_size = alt_size;

		for ( int a = 1; a < row; a++ )
		{
			Public.shuffle( filenames );

			for ( int b = 0; b < col; b++ )
			{
				sprites[ a ][ b ] = new Sprite();

				sprites[ a ][ b ].filename = filenames[ b ];
				// Decoys keep their row number as index, so only the side view and the chosen
				// group carry 0.
				sprites[ a ][ b ].index = a;
				sprites[ a ][ b ].bmp = Public.get_bitmap( m_context, sprites[ a ][ b ].filename );

				// Top-view squares are (size+1)*40 px and all dishes in a group share one centre,
				// so the last column is the largest ring.
				int size = ( dish_sizes[ b ] + 1 ) * dish_size;

				if ( row == 3 )
				{
					// Two groups sit at the bottom frame's left and right quarter points. Three
					// groups sit top-centre, lower-left and lower-right, each nudged 30 px.
					int ox_0 = img_frame_bottom.rect.left + img_frame_bottom.rect.width() / 4 - size / 2;
					int ox_1 = img_frame_bottom.rect.right - img_frame_bottom.rect.width() / 4 - size / 2;
					int oy_0 = img_frame_bottom.rect.top + img_frame_bottom.rect.height() / 2 - size / 2;

					if ( a == 1 )
					{
						sprites[ a ][ b ].rect = new Rect( ox_0, oy_0, ox_0 + size, oy_0 + size );
					}
					else if ( a == 2 )
					{
						sprites[ a ][ b ].rect = new Rect( ox_1, oy_0, ox_1 + size, oy_0 + size );
					}
				}
				else if ( row == 4 )
				{
					if ( a == 1 )
					{
						int ox_0 =	img_frame_bottom.rect.left + img_frame_bottom.rect.width() / 2 - size / 2;
						int oy_0 =	img_frame_bottom.rect.top + img_frame_bottom.rect.height() / 4 - size / 2 + 30;

						sprites[ a ][ b ].rect = new Rect( ox_0, oy_0, ox_0 + size, oy_0 + size );
					}
					else if ( a == 2 )
					{
						int ox_0 =  img_frame_bottom.rect.left + img_frame_bottom.rect.width() / 4 - size / 2 - 30;
						int oy_0 =  img_frame_bottom.rect.bottom - img_frame_bottom.rect.height() / 4 - size / 2 - 30;

						sprites[ a ][ b ].rect = new Rect( ox_0, oy_0, ox_0 + size, oy_0 + size );
					}
					else if ( a == 3 )
					{
						int ox_0 =  img_frame_bottom.rect.right - img_frame_bottom.rect.width() / 4 - size / 2 + 30;
						int oy_0 =  img_frame_bottom.rect.bottom - img_frame_bottom.rect.height() / 4 - size / 2 - 30;

						sprites[ a ][ b ].rect = new Rect( ox_0, oy_0, ox_0 + size, oy_0 + size );
					}
				}
			}
		}

		// 随机生成正确视图的索引
		int a = 0;

		if ( row == 3 )
		{
			// Each group is equally likely to be correct: 5/10 for each of two groups, 3/9 for
			// each of three.
			int r = random.nextInt( 10 );

			if ( r < 5 )
			{
				a = 1;
			}
			else
			{
				a = 2;
			}
		}
		else if ( row == 4 )
		{
			int r = random.nextInt( 9 );

			if ( r < 3 )
			{
				a = 1;
			}
			else if ( r < 6 )
			{
				a = 2;
			}
			else
			{
				a = 3;
			}
		}

		// 使用正确视图替换某个顶视图
		for ( int b = 0; b < col; b++ )
		{
			// dish_side_N becomes dish_N, so the chosen group shows the side view's colours in the
			// same size order.
			String[] seq = sprites[ 0 ][ b ].filename.split( "_" );

			int i = Integer.parseInt( seq[ 2 ] );
			String filename = String.format( "dish_%d", i );

			sprites[ a ][ b ].filename = filename;
			sprites[ a ][ b ].index = sprites[ 0 ][ b ].index;
			sprites[ a ][ b ].bmp = Public.get_bitmap( m_context, filename );
		}

		step_ready = true;

		send_message_invalidate();
	}

	/**
	 * Returns the first selected sprite in row order, or null if none is selected.
	 */
	public Sprite get_select()
	{
		for ( int a = 0; a < row; a++ )
		{
			for ( int b = 0; b < col; b++ )
			{
				if ( sprites[ a ][ b ].selected == true )
				{
					return sprites[ a ][ b ];
				}
			}
		}

		return null;
	}

	public int[] dish_sizes;

	@Override
	public boolean onTouchEvent( MotionEvent event )
	{
		if ( step_ready == false )
		{
			return false;
		}

		int x = ( int )event.getX();
		int y = ( int )event.getY();

		// Only the last, largest dish of each group is hit-tested and selected, and its rect
		// encloses the smaller concentric dishes.
		int b = col - 1;

		for ( int a = 0; a < row; a++ )
		{
			if ( a == 0 )
			{
				continue;
			}

			if ( sprites[ a ][ b ].rect.contains( x, y ) )
			{
				sprites[ a ][ b ].selected = true;

				send_message_invalidate();

				final Sprite top = sprites[ 0 ][ b ];
				final Sprite sprite = sprites[ a ][ b ];

				// The 100 ms delay lets the selection frame be drawn before win() or lose() runs.
				new Handler().postDelayed( new Runnable() {
					@Override
					public void run()
					{
						//判定结果
						if ( sprite.index == top.index )
						{
							win();
						}
						else
						{
							lose();
						}
					}
				}
				, 100 );
			}
		}

		return super.onTouchEvent( event );
	}
}
