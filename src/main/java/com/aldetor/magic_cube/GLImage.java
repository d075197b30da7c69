package com.aldetor.magic_cube;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.aldetor.mind_training.R;

/**
 * Image holder for six shared bitmaps. Each field stays null until load(Resources) runs.
 */
public class GLImage {
	public static Bitmap mBitmap1;		// 专注力
	public static Bitmap mBitmap2;		// 解题能力
	public static Bitmap mBitmap3;		// 关于
	public static Bitmap mBitmap4;		// 记忆力
	public static Bitmap mBitmap5;		// 速度
	public static Bitmap mBitmap6;		// 形象思维
	
	/**
	 * Decodes all six drawables in one call. A repeat call decodes them again and replaces the
	 * previous references.
	 */
	public static void  load(Resources mResources)
	{
		// 加载所有的图片
		mBitmap1 = BitmapFactory.decodeResource(mResources, R.drawable.cube_attention);
		mBitmap2 = BitmapFactory.decodeResource(mResources, R.drawable.cube_solve_problem);
		mBitmap3 = BitmapFactory.decodeResource(mResources, R.drawable.cube_about);
		mBitmap4 = BitmapFactory.decodeResource(mResources, R.drawable.cube_memory);
		mBitmap5 = BitmapFactory.decodeResource(mResources, R.drawable.cube_spead);
		mBitmap6 = BitmapFactory.decodeResource(mResources, R.drawable.cube_imaginal_thinking);
	}
	
	public static void highlight(Resources mResources, int the_page)
	{
		
	}
	
	public static void load(Resources mResources, int the_page)
	{

	}
}
