package com.selnotro.chameleon.imagemanager;

import android.graphics.Bitmap;

/**
 * 图片内存缓存: bitmaps kept under their URL as key.
 */
public interface IImageCache {

	void set(String key, Bitmap bitmap);

	Bitmap get(String key);

	void clear();

	void remove(String key);

	/**
	 * Drops the entry and recycles its bitmap.
	 */
	void recycle(String key);
}
