/*
 * Keeps the cube's face pictures as shared static bitmaps, so other code can read them once
 * load(Resources) has decoded them from the app's drawables. Until that call runs, every field is
 * null.
 */
package com.aldetor.magic_cube;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldetor.mind_training.R;

public class GLImage {
	public static Bitmap bmp_attention;		// 专注力
	public static Bitmap bmp_solve_problem;		// 解题能力
	public static Bitmap bmp_about;		// 关于
	public static Bitmap bmp_memory;		// 记忆力
	public static Bitmap bmp_speed;		// 速度
	public static Bitmap bmp_imaginal_thinking;		// 形象思维
	
	/**
	 * Decodes each drawable at full size, one call per field, and replaces whatever bitmap that
	 * field held before. Call it again only when all six pictures are needed afresh.
	 */
	public static void  load(Resources mResources)
	{
		// 加载所有的图片
		bmp_attention = BitmapFactory.decodeResource(mResources, R.drawable.cube_attention);
		bmp_solve_problem = BitmapFactory.decodeResource(mResources, R.drawable.cube_solve_problem);
		bmp_about = BitmapFactory.decodeResource(mResources, R.drawable.cube_about);
		bmp_memory = BitmapFactory.decodeResource(mResources, R.drawable.cube_memory);
		bmp_speed = BitmapFactory.decodeResource(mResources, R.drawable.cube_spead);
		bmp_imaginal_thinking = BitmapFactory.decodeResource(mResources, R.drawable.cube_imaginal_thinking);
	}
	
	public static void highlight(Resources mResources, int the_page)
	{
		
	}
	
	public static void load(Resources mResources, int the_page)
	{

	}
}
