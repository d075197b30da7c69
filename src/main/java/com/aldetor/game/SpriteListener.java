package com.aldetor.game;

///
/// @brief
///		监听器接口
///		用于监听精灵图片(Sprite)的移动更新
///
public interface SpriteListener
{
	///
	/// @brief
	///		更新时调用的回调函数
	/// @param[in] sprite
	///		需要更新的精灵图片对象
	///
	void onUpdate( Sprite sprite );

	///
	/// @brief
	///		停止时调用的回调函数
	/// @param[in] sprite
	///		移动停止的精灵图片对象
	///
	void onStop( Sprite sprite );
}
