/*
 * Maps images by the hashCode of their string key to SoftReferences, so the garbage collector can
 * reclaim bitmaps under memory pressure. Because keys are hashes, two different strings with equal
 * hash codes share one slot. The set method keeps an existing live entry instead of replacing it.
 * The get method evicts entries whose bitmap was reclaimed. The recycle method removes an entry
 * and frees its bitmap's pixels.
 */
package com.selnotro.chameleon.imagemanager;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultImageCache implements IImageCache {

	private ConcurrentHashMap<Integer, SoftReference<Bitmap>> mImageCache = 
		new ConcurrentHashMap<Integer, SoftReference<Bitmap>>();
	
	
	@Override
	public void set(String key, Bitmap bitmap) {
		if (key == null || bitmap == null || mImageCache == null) {
			return;
		}
		
		int hashKey = key.hashCode();
		SoftReference<Bitmap> stored = mImageCache.get(hashKey);
		// First write wins while the bitmap is alive. For example, set("a", b1) then set("a", b2)
		// keeps b1. Once b1 is collected, a new set stores b2.
		if (stored != null && stored.get() != null) {
			return;
		}
		
		mImageCache.put(hashKey,new SoftReference<Bitmap>(bitmap));
	}

	@Override
	public Bitmap get(String key) {
		if (key == null || mImageCache == null) {
			return null;
		}
		
		int hashKey = key.hashCode();
		SoftReference<Bitmap> bitmapRef = mImageCache.get(hashKey);
		if (bitmapRef != null) {
			Bitmap bitmap = bitmapRef.get();
			if (bitmap == null) {
				//此时说明bitmap内存被回收
				mImageCache.remove(hashKey);
				return null;
			}
			
			return bitmap;
		}
		
		return null;
	}
	
	public int size() {
		if (mImageCache == null) {
			// -1 marks the absent map, distinct from an empty cache.
			return -1;
		}
		
		return mImageCache.size();
	}

	@Override
	public void clear() {
		if (mImageCache != null) {
			mImageCache.clear();
		}
	}

	@Override
	public void remove(String key) {
		if (mImageCache == null || key == null) {
			return;
		}
		
		int hashKey = key.hashCode();
		if (mImageCache.containsKey(hashKey)) {
			mImageCache.remove(hashKey);
		}
		
		return;
	}

 	@Override
	public void recycle(String key) {
 		if (key == null) {
			return;
		}
    	 
    	int hashKey = key.hashCode();
        // The entry is removed before recycling, so get never hands out a recycled bitmap from
        // this cache.
        SoftReference<Bitmap> bitmapRef = mImageCache.remove(hashKey);
        if(null == bitmapRef)
        {
        	return;
        }
        
        Bitmap bitmap = bitmapRef.get();
        if(null == bitmap)
        {
        	return;
        }

        // The isRecycled check keeps a bitmap that was already freed elsewhere from being recycled
        // twice.
        if (!bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
