/*
 * Runs the missing-object round: a row of pictures appears, gathers at the screen centre, and all
 * but one fall to a lower row. The player must then find the vanished picture in a separate row of
 * choices. step() builds both rows and posts the drop three seconds later; a touch before then
 * starts it at once. ThreadDrop sends the top row to the centre, and listener_center waits for
 * every arrival before it hides one picture and sends the rest down. listener_bottom then opens
 * choice taps.
 */
package com.aldetor.game;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.aldetor.common.Public;
import com.aldetor.mind_training.R;

import java.util.Random;

public class GameMissingObject extends Game {
	// 空格
	public final int space=60;
	public Sprite[] select_sprites;
	public int index_hidden; // 被隐藏的
	public int index_select; // 被选中的

	private Handler handler;
	/**
	 * Set while the gather-and-fall animation runs, so further touches do not start a second drop.
	 */
	private boolean dropping; // 是否正在下坠
	/**
	 * Until this is true, onTouchEvent treats any touch as a request to drop.
	 */
	public boolean state_dropped; // 是否已经结束
	public int animation_count;

	public GameMissingObject(Context context, int countdown_time,
			int playing_time) {
		super(context,countdown_time, playing_time);
		this.name = context.getString(R.string.missing_object);

		Random r = new Random();
		// Difficulty thresholds: level_0 falls in 6..11, level_1 in 20..24 and level_2 in 30..34.
		level_0 = r.nextInt(6) + 6;
		level_1 = r.nextInt(5) + 20;
		level_2 = r.nextInt(5) + 30;
		fast_count = -1;
		this.dropping = false;
		this.state_dropped = false;
		this.handler = new Handler();
	}

	public void set_size(int width, int height) {
		super.set_size(width, height);
		this.sprite_size = width / 8;
	}

	protected void calculate_score() {
		super.calculate_score();
		long current_time = Public.get_time_ms();
		// Wins closer together than 1200 build a streak. Consecutive fast wins give fast_count 1,
		// 2 and 3 and step_score 20, 30 and 40. The fourth wraps to 0 and scores 10, as does any
		// slow win.
		if (current_time - last_won_time < 1200)
		{

			fast_count += 1;
		} else
			fast_count = 0;

		if (fast_count >= 4)
			fast_count = 0;

		if (fast_count == 0)
			step_score = 10;
		else
			step_score = (fast_count + 1) * 10;

		score += step_score;

		send_message_score();
		// listener_bottom also sets last_won_time when the fall ends, so the window measures how
		// fast the player chose after the pictures landed.
		last_won_time = current_time;
	}

	public void step() {
		super.step();
		if (this.b_playing == true) {
			if (this.step <= level_0) {
				this.row = 1;
				this.col = 3;
				this.color_count = 2;
			} else if (this.step <= level_1) {
				this.row = 1;
				this.col = 4;
				this.color_count = 3;
			} else if (this.step <= level_2) {
				this.row = 1;
				this.col = 5;
				this.color_count = 4;
			} else if (this.step > level_2) {
				this.row = 1;
				this.col = 5;
				this.color_count = 5;
			}

			this.sprites = new Sprite[this.row][this.col];
			this.select_sprites = new Sprite[this.row * this.col];

			// 1. 随机一个填充的精灵
			filenames = new String[20];

			// 1.1 图像列表
			int idx = 0;
			Random r = new Random();
			int a = 0;
			// Each of the 20 names has its own first number a, so the first col names (top row)
			// and the next col (choice row) never repeat a name.
			for (a = 0; a < 20; a++) {
				int color = r.nextInt(this.color_count);
				filenames[idx++] = String.format("g_%d_%d", a, color);
			}

			// 1.2 打乱名字(调换名字顺序)
			Public.shuffle(filenames);
			
			idx = 0;

			// The row is col pictures plus col-1 gaps, centred. With width 800, sprite_size 100
			// and col 3, tot_width is 420, left is 190, and pictures start at x 190, 350 and 510.
			int tot_width = (this.col)*this.sprite_size+(this.col-1)*space;
			int left = (this.width-tot_width)/2;
			int top = this.height / 3 - this.sprite_size / 2;

			for (a = 0; a < this.row; a++) {
				for (int b = 0; b < this.col; b++) {
					this.sprites[a][b] = new Sprite();
					this.sprites[a][b].index = idx;
					this.sprites[a][b].filename = filenames[idx++];
					this.sprites[a][b].bmp = Public.get_bitmap(this.m_context,
							this.sprites[a][b].filename);

					int l = left + this.sprite_size * b;
					int t = top + this.sprite_size * a;
					if(b==0){
						
					}else{
						l+=(b*space);
					}
					this.sprites[a][b].rect = new Rect(l, t, l + this.sprite_size,
							t + this.sprite_size);
				}
			}

			// 2. 底部位置
			int top_2 = this.height / 3 * 2 - this.sprite_size / 2;

			top = top_2 + this.sprite_size * 2;
			for (int b = 0; b < this.col; b++) {

				this.select_sprites[b] = new Sprite();
				this.select_sprites[b].index = idx;
				this.select_sprites[b].filename = filenames[idx++];
				this.select_sprites[b].bmp = Public.get_bitmap(this.m_context,
						this.select_sprites[b].filename);

				int l = left + this.sprite_size * b;
				if(b==0){
					
				}else{
					l+=(b*space);
				}
				this.select_sprites[b].rect = new Rect(l, top, l + this.sprite_size, top
						+ this.sprite_size);
				Log.e("选择行：" + b, "X==" + this.select_sprites[b].rect.left
						+ ", Y==" + this.select_sprites[b].rect.top);
			}

			this.dropping = false;
			this.state_dropped = false;
			this.send_message_invalidate();
			this.step_ready = true; // 准备就绪，等待选择
			this.send_message_step();

			// drop() removes this pending call if a touch starts the fall first.
			this.handler.postDelayed(this.runnable_drop, 3000);
		}
	}

	public Runnable runnable_drop = new Runnable() {
		@Override
		public void run() {
			drop();
		}
	};

	public void drop() {
		this.dropping = true;
		this.handler.removeCallbacks(this.runnable_drop);
		this.thread_drop = new ThreadDrop();
		this.thread_drop.start();
	}
	private ThreadDrop thread_drop;
	public class ThreadDrop extends Thread
	{

		@Override
		public void run() {
			int x = width/2;
			int y = height/2;
			
			Point p = new Point(x, y);
			animation_count = 0;
			for (int b = 0; b < col; b++) {
				sprites[0][b].set_update_listener(listener_center);
				sprites[0][b].move_to(p);
			}
		}
		
	}
	// 聚集过程
	public SpriteListener listener_center = new SpriteListener() {
		@Override
		public void onUpdate(Sprite sprite) {
			send_message_invalidate();
		}

		@Override
		public void onStop(Sprite sprite) {
			// Only the call that brings animation_count up to col goes on, so the hidden picture
			// is chosen once every picture has met.
			synchronized (this) {
				animation_count += 1;
				if (animation_count != col)
					return;
			}
			
			Log.e("MissingObject", "animation_count=="+animation_count+", col=="+col);
			// 1. 随机一个隐藏的精灵
			Random r = new Random();
			index_hidden = r.nextInt(col);
			
			index_select = r.nextInt(col);
			Rect rect = select_sprites[index_select].rect; // 保留位置
			// The clone carries the hidden picture's index, which equals index_hidden because
			// top-row indices run 0..col-1. The choice row's own indices start at col, so only
			// this clone can match.
			select_sprites[index_select] = (Sprite) sprites[0][index_hidden]
					.clone(); // 替换为新的精灵
			select_sprites[index_select].rect = rect; // 恢复位置
			
			sprites[0][index_hidden].hidden = true;
			
			// 2.聚集完成后，向底部坠落
			int top_2 = height / 3 * 2 - sprite_size / 2;

			// 需要计算新的位置（少一个隐藏的精灵）
			Point[] new_p = new Point[row * col];
			// The fallen row holds col-1 pictures. With width 800, sprite_size 100 and col 3,
			// tot_width is 260 and left is 270. The hidden picture gets a dummy point and is not
			// moved.
			int tot_width = (col-1)*sprite_size+(col-2)*space;
			int left = (width-tot_width)/2;
			
			int idx = 0;
			for (int i = 0; i < col; i++) {
				if(sprites[0][i].hidden == true){
					new_p[i] = new Point(0,0);
				}else{
					int l = left + sprite_size * idx;
					if(idx==0){
						
					}else{
						l+=(idx*space);
					}
					
					new_p[i] = new Point(
							l + sprite_size/2, top_2 + sprite_size/2);
					idx++;
				}
			}

			// 最终的细调动画
			for (int b = 0; b < col; b++) {
				if(sprites[0][b].hidden == false){
					sprites[0][b].set_update_listener(listener_bottom);
					sprites[0][b].move_to(new_p[b]);
					sprites[0][b].enable = false; // 暂停交互
				}
			}	
		}
	};
	
	// 底部动画
	public SpriteListener listener_bottom = new SpriteListener() {
		@Override
		public void onUpdate(Sprite sprite) {
			send_message_invalidate();
		}

		@Override
		public void onStop(Sprite sprite) {
			// Runs for each fallen picture that stops. Each call sets the same flags, opens choice
			// taps and restarts the score window.
			state_dropped = true;

			send_message_invalidate();

			last_won_time = Public.get_time_ms();
			send_message_dropped();
			dropping = false;
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.state_dropped == false) {
			if (this.dropping == false)
				this.drop();

			return false;
		}

		if (step_ready == false)
			return false;

		int x = (int) event.getX();
		int y = (int) event.getY();

		for (int b = 0; b < this.col; b++) {
			// The choice is highlighted first and judged 100 ms later, so the highlight can be
			// drawn before win() or lose() runs.
			if (this.select_sprites[b].rect.contains(x, y)) {
				this.select_sprites[b].selected = true;
				send_message_invalidate();

				final Sprite sprite = this.select_sprites[b];
			     new Handler().postDelayed(new Runnable() {
                     public void run() {

                     	if(sprite.index == index_hidden)
							win();
						else
							lose();
                     }
			     }, 100);
			}
		}

		return super.onTouchEvent(event);
	}
}
