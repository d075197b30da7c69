/*
 * Runs the quick-pick round: a single column of 5 to 8 pictures, each randomly one of two target
 * images, is stacked above two buttons. Each button tap sends the lowest remaining picture to that
 * side's target. The side listener hides the picture and checks on the UI thread that its name
 * matches the target. adjust_position then shifts the rest down one slot, and listener_sprite
 * clears running once all have stopped. Taps are ignored while running is set. Emptying the column
 * wins; a wrong side loses.
 */
package com.aldetor.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;

import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

import java.util.Random;

public class GameQuickPick extends Game {
	public int left_index;
	public int right_index;
	public int button_size;
	public int animation_count;
	/**
	 * Blocks taps from the moment a picture is sent until the remaining stack has settled.
	 */
	public boolean running;

	public Rect[] pos; // 固定好的位置（最会列表中）

	public Sprite btn_left;
	public Sprite btn_right;
	public Sprite img_left;
	public Sprite img_right;

	public GameQuickPick(Context context, int countdown_time, int playing_time) {
		super(context, countdown_time, playing_time);
		this.name = context.getString(R.string.quick_pick);
		left_index = 0;
		right_index = 0;

		this.init_resource();
		
		Random r = new Random();
		// Difficulty thresholds: level_0 falls in 3..5, level_1 in 10..14 and level_2 in 25..29.
		level_0 = r.nextInt(3)+3;
		level_1 = r.nextInt(5)+10;
		level_2 = r.nextInt(5)+25;
	}

	private void init_resource() {
		btn_left = new Sprite();
		btn_left.bmp = Public.get_bitmap(this.m_context, "btn_left");

		btn_right = new Sprite();
		btn_right.bmp = Public.get_bitmap(this.m_context, "btn_right");

		img_left = new Sprite();
		img_right = new Sprite();
	}

	public void set_size(int width, int height) {
		super.set_size(width, height);

		this.sprite_size = width / 8;
		// Buttons are 1.5 picture sizes; with width 800, sprite_size is 100 and button_size is
		// 150.
		this.button_size = (int) (this.sprite_size * 1.5);
	}

	protected void calculate_score() {
		super.calculate_score();

		long current_time = Public.get_time_ms();
		
		int time = 2000;
		
		// A taller column gives a longer fast-win window: 2800 for five rows, 3300 for six, 3600
		// for seven and 4200 for eight. Wins inside the window score 20, 30 and 40 before wrapping
		// back to 10.
		if(this.row <=5 )
			time = 2800;
		else if(row == 6)
			time = 3300;
		else if(row == 7)
			time = 3600;
		else if(row >= 8)
			time = 4200;
			
		if (current_time - last_won_time < time) 
		{
			Log.e("Tony", "TIME---------------------->");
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
	public void step() {
		super.step();
		if (this.b_playing == true) {
			// 分配资源
			if (this.step <= level_0) {
				this.row = 5;
				this.col = 1;
			} else if (this.step <= level_1) {
				this.row = 6;
				this.col = 1;
			} else if (this.step <= level_2) {
				this.row = 7;
				this.col = 1;
			} else if (this.step > level_2) {
				this.row = 8;
				this.col = 1;
			}

			this.sprites = new Sprite[this.row][this.col];
			this.pos = new Rect[row * col];

			// 1. 生成图标
			Random random = new Random();
			// The loop redraws until the two numbers differ, so the targets never share a file
			// name. The name check in the side listeners depends on this.
			this.left_index = random.nextInt(8);
			this.right_index = random.nextInt(8);
			while (this.right_index == this.left_index)
				this.right_index = random.nextInt(8);

			// 2. 按钮位置
			int x = (this.width) / 2;
			// Buttons sit on either side of the centre, their bottoms 50 above the screen edge.
			// With width 800 and button_size 150, the left button spans x 100..250 and the right
			// 550..700.
			int y = this.height - 50;
			int left = (this.width - this.col * this.sprite_size) / 2;

			int l = x - this.button_size * 2;
			int t = y - this.button_size;
			btn_left.rect = new Rect(l, t, l + this.button_size, t
					+ this.button_size);

			l = x + this.button_size;
			t = y - this.button_size;
			btn_right.rect = new Rect(l, t, l + this.button_size, t + this.button_size);
			
			// 2. 左右图像初始资源
			this.img_left.filename = String.format("quick_pick_%d", this.left_index);
			this.img_left.bmp = Public.get_bitmap(this.m_context, this.img_left.filename);
			this.img_right.filename = String.format("quick_pick_%d", this.right_index);
			this.img_right.bmp = Public.get_bitmap(this.m_context,this.img_right.filename);

			// Each target image is centred over its button, 20 above it. t then carries over as
			// the top of the lowest stack picture.
			l = this.btn_left.rect.left + (this.button_size-this.sprite_size)/2;
			t = this.btn_left.rect.top - this.sprite_size - 20;
			this.img_left.rect = new Rect(l, t, l + this.sprite_size,t+this.sprite_size+5);
			l = this.btn_right.rect.left + (this.button_size-this.sprite_size)/2;
			this.img_right.rect = new Rect(l, t, l + this.sprite_size,t+this.sprite_size+5);
			
			this.btn_left.selected = false;
			this.btn_right.selected = false;

			this.filenames = new String[row * col];

			int idx = 0;
			// 3. 构建关卡图像
			for (int a = 0; a < this.row; a++) {
				for (int b = 0; b < this.col; b++) {
					// Each slot is a coin flip between the two targets, so a column may hold only
					// one kind.
					int tmp = random.nextInt(2);

					if (tmp % 2 == 0)
						this.filenames[idx++] = String.format("quick_pick_%d",
								this.left_index);
					else
						this.filenames[idx++] = String.format("quick_pick_%d",
								this.right_index);
				}
			}

			idx = 0;
			for (int a = 0; a < this.row; a++) {
				for (int b = 0; b < this.col; b++) {
					this.sprites[a][b] = new Sprite();
					this.sprites[a][b].index = idx;
					this.sprites[a][b].filename = this.filenames[idx];
					this.sprites[a][b].bmp = Public.get_bitmap(this.m_context, this.filenames[idx]);

					l = left + this.sprite_size * b;
					this.sprites[a][b].rect = new Rect(l, t, l+ this.sprite_size, t+ this.sprite_size);
					// t decreases per row, so row 0 is the lowest picture, level with the target
					// images, and later rows stack upward. get_first_visible therefore returns
					// the lowest remaining picture.
					t = t - this.sprite_size;
					this.pos[idx] = this.sprites[a][b].rect;
					idx++;
					
					// listener_sprite counts the shifts started by adjust_position. The picture
					// that is sent to a target gets a side listener instead.
					this.sprites[a][b].set_update_listener(listener_sprite);
				}
			}

			this.step_ready = true;
			this.running = false;
			this.send_message_invalidate();
		}
	}

	// 已经更新成功，检查是否成功
	public SpriteListener listener_sprite = new SpriteListener() {
		@Override
		public void onUpdate(Sprite sprite) {
			send_message_invalidate();
		}

		@Override
		public void onStop(Sprite sprite) {
			synchronized (this) {
				animation_count += 1;
				// The sent picture is hidden before the shifts start, so vc counts only the
				// pictures that move. running clears once each of them has arrived.
				int vc = get_visible_count();
						
				// 动画完毕
				if(animation_count == vc)	
					running = false;
			}
		}
	};

	public int get_visible_count() {
		int count = 0;
		for (int a = 0; a < this.row; a++) {
			for (int b = 0; b < this.col; b++) {
				if(this.sprites[a][b].hidden == false)
					count++;
			}
		}
		return count;
	}
	/**
	 * Row 0 is the lowest picture, so this yields the next picture to sort, or null once all are
	 * hidden.
	 */
	public Sprite get_first_visible() {
		for (int a = 0; a < this.row; a++) {
			for (int b = 0; b < this.col; b++) {
				if(this.sprites[a][b].hidden == false)
					return this.sprites[a][b];
			}
		}
		return null;
	}
	
	public void adjust_position() {
		animation_count = 0;
		for (int a = 0; a < this.row; a++) {
			if(this.sprites[a][0].hidden == false){
				// The target is the centre of the slot one picture lower, so each visible picture
				// drops into the gap left by the removed one.
				Point p = new Point(this.sprites[a][0].rect.left + this.sprite_size/2, this.sprites[a][0].rect.top + this.sprite_size + this.sprite_size/2);
				this.sprites[a][0].move_to(p, 50);
			}
		}
	}
	
	public SpriteListener listener_first_left = new SpriteListener() {
		
		@Override
		public void onUpdate(Sprite sprite) {
			send_message_invalidate();
		}
		
		@Override
		public void onStop(Sprite sprite) {
			// Hiding first makes get_visible_count exclude this picture. The cast requires
			// m_context to be an Activity, because the check runs through runOnUiThread.
			sprite.hidden = true;
			send_message_invalidate();
			Activity ac = (Activity) m_context;
			
			ac.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(sprite.filename.equalsIgnoreCase(img_left.filename))
					{
						adjust_position();
						
						btn_left.selected = false;
						send_message_invalidate();
						
						// When the column is empty, adjust_position moves nothing and win() ends
						// the round.
						if(get_visible_count() == 0)
							win();
					}
					else{ // 如果点错了
						lose();
					}
				}
			});
		}
	};
	public SpriteListener listener_first_right = new SpriteListener() {
		
		@Override
		public void onUpdate(Sprite sprite) {
			send_message_invalidate();
		}
		
		@Override
		public void onStop(Sprite sprite) {
			sprite.hidden = true;
			send_message_invalidate();
			Activity ac = (Activity) m_context;
			
			ac.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Same flow as listener_first_left, but checked against the right target's
					// file name.
					if(sprite.filename.equalsIgnoreCase(img_right.filename))
					{
						adjust_position();
						btn_right.selected = false;
						send_message_invalidate();
						
						if(get_visible_count() == 0)
							win();
					}
					else{ // 如果点错了
						lose();
					}
				}
			});
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.step_ready == false)
			return false;
		if (this.running == true)
			return false; // 动画中

		int x = (int) event.getX();
		int y = (int) event.getY();
		// Taken before the button test; a tap outside both buttons leaves the stack untouched.
		Sprite first  = this.get_first_visible();
		if (this.btn_left.rect.contains(x, y)) {
			{
				this.running = true;
							
				// 转到左侧
				this.btn_left.selected = true;
				this.send_message_invalidate();
				
				first.set_update_listener(this.listener_first_left);

				Point p = new Point(img_left.rect.left + this.sprite_size / 2,
						img_left.rect.top + this.sprite_size / 2);

				first.move_to(p, 80);
			}
		} else if (this.btn_right.rect.contains(x, y)) {
			{
				this.running = true;
				// 转到右侧
				this.btn_right.selected = true;
				this.send_message_invalidate();
				
						
				first.set_update_listener(this.listener_first_right);

				Point p = new Point(img_right.rect.left+ this.sprite_size / 2,
						img_right.rect.top + this.sprite_size / 2);
				
				first.move_to(p, 80);
			}
		}

		return super.onTouchEvent(event);
	}
}
