/*
 * Runs the sequence round: a grid of numbered pictures must be tapped in ascending order of
 * number. step() sizes the grid by level, names each picture number_<colour>_<n> with n counting
 * from 0, shuffles the names and parses n back as the sprite index. onTouchEvent checks a tap
 * against the smallest untapped n from get_min. After 100 ms it hides the picture and then waits,
 * wins on the last one, or loses.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;

import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

import java.util.Random;

public class GameSequenceArray extends Game {
	public GameSequenceArray(Context context, int countdown_time,
			int playing_time) {
		super(context,countdown_time, playing_time);
		this.name = context.getString(R.string.sequence_array);
		
		Random r = new Random();
		// Difficulty thresholds: level_0 falls in 2..3, level_1 in 10..14 and level_2 in 20..24.
		level_0 = r.nextInt(2)+2;
		level_1 = r.nextInt(5)+10;
		level_2 = r.nextInt(5)+20;
	}

	protected void calculate_score() {
		super.calculate_score();
		
		int count = this.row * this.col;
		// Bigger grids give longer fast-win windows: 2200 for 2x2, 2800 for 2x3, 3600 for 3x3 and
		// 4600 for 4x4. Wins inside the window score 20, 30 and 40, then wrap back to 10.
		int t = 4600;
		if(count <= 4){
			t = 2200;
		}else if(count<=6){
			t =2800;
		}else if(count<=9){
			t=3600;
		}
		long current_time = Public.get_time_ms();		
		if (current_time - last_won_time < t) {
		
			fast_count += 1;
		} else
			fast_count = 0;

		if (fast_count >= 4) {
			fast_count = 0;
		}

		if (fast_count == 0)
			step_score = 10;
		else
			step_score = (fast_count + 1) * 10;

		score += step_score;

		send_message_score();
		last_won_time = current_time;
	}
	public void step()
	{
		super.step();
		if(this.b_playing == true)
		{
			if(this.step<=level_0)
			{
				this.row = 2;
				this.col = 2;
				this.color_count = 3;
			}
			else if(this.step<=level_1)
			{
				this.row = 2;
				this.col = 3;
				this.color_count = 4;
			}
			else if(this.step<=level_2)
			{
				this.row = 3;
				this.col = 3;
				this.color_count = 5;
			}			
			else if(this.step>level_2)
			{
				this.row = 4;
				this.col = 4;
				this.color_count = 5;
			}
			
			this.sprites = new Sprite[this.row][this.col];
			
			// 难度加大，多一个值的干扰
			int count = this.row*this.col;
			Random rnd = new Random();
			int tmp = rnd.nextInt(10);
			
			if(tmp == 8)
				count+=2;
			else if(tmp==1 || tmp==5)
				count++;
			
			if(count>this.row*this.col)
				count = this.row*this.col;
			
			this.filenames = new String[count];
			
			int idx=0;
			Random r = new Random();
			for(int a=0; a<count; a++)
			{
				int color = r.nextInt(this.color_count);
				// The colour is random, but the second number is the loop position. So the numbers
				// run 0..count-1 without repeats, and split("_") returns them as fs[2].
				this.filenames[idx++] = String.format("number_%d_%d", color, a);
			}
			
			// 随机图像排列
			Public.shuffle(filenames);
						
			idx=0;
			// Centres the grid; with sprite_size 100 and col 3, a width of 800 gives left 250.
			int left = (this.width-this.col*this.sprite_size)/2;
			int top = (this.height-this.row*this.sprite_size)/2;
			for(int a=0; a<this.row; a++)
			{
				for(int b=0; b<this.col; b++)
				{	
					this.sprites[a][b] = new Sprite();
					this.sprites[a][b].filename = this.filenames[idx]; 
					this.sprites[a][b].bmp = Public.get_bitmap(this.m_context, this.filenames[idx]);
										
					String[] fs = this.filenames[idx].split("_");
					
					this.sprites[a][b].index = Integer.parseInt(fs[2]);
					idx++;					
					
					int l = left+this.sprite_size*b;
					int t = top+this.sprite_size*a;
					this.sprites[a][b].rect = new Rect(l, t, l+this.sprite_size, t+this.sprite_size);
				}
			}

			this.step_ready = true;
			this.send_message_invalidate();
		}
	}
	
	public int get_min(){
		// A tapped picture counts as gone at once, though it is hidden 100 ms later. The sentinel
		// is above any number and is returned unchanged when every picture is gone.
		int min = 0x00ffffff;
		for(int a=0; a<this.row; a++)
		{
			for(int b=0; b<this.col; b++)
			{			
				if(this.sprites[a][b].hidden==false && this.sprites[a][b].selected==false && this.sprites[a][b].index < min )
					min = this.sprites[a][b].index;
			}
		}
		return min;
	}
	public int get_remaining(){
		int remaining = 0;
		for(int a=0; a<this.row; a++)
		{
			for(int b=0; b<this.col; b++)
			{			
				if(this.sprites[a][b].hidden==false )
					remaining++;
			}
		}
		return remaining;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.step_ready == false)
			return false;

		int x = (int) event.getX();
		int y = (int) event.getY();

		// Read once before this tap marks its picture, so the tap is judged against the smallest
		// number still untapped at that moment.
		int min_index = this.get_min();			
		for (int a = 0; a < this.row; a++) {
			for (int b = 0; b < this.col; b++) {

				if (this.sprites[a][b].rect.contains(x, y)) {

					// Tapping an emptied or already tapped cell does nothing.
					if (this.sprites[a][b].hidden == true || this.sprites[a][b].selected == true)
						continue;
					
					final Sprite sprite = this.sprites[a][b];
					sprite.selected = true;
					this.send_message_invalidate();
				     // Hiding waits 100 ms so the selection highlight is drawn first. A correct
				     // tap with pictures left leaves the round running.
				     new Handler().postDelayed(new Runnable() {
                         public void run() {

                         	sprite.hidden = true;
                    		send_message_invalidate();
                         	
                         	if(sprite.index == min_index)
                         	{
                         		if(get_remaining() == 0) // 剩余个数为0
                         			win();                   			
                         	}
                     		else
                    		{
                         		lose(); // 点错 
                    		}
                         }
				     }, 100);
				}
			}
		}

		return super.onTouchEvent(event);
	}
}
