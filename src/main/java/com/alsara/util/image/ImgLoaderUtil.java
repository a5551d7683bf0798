/*
 * Shows the image for a URL by trying a memory cache, then a file cache, and downloading only when
 * both miss. A downloaded bitmap is displayed and written to both caches. The URL, view, bitmap
 * and caches sit in instance fields that the background task reads when it finishes.
 */
package com.alsara.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

public class ImgLoaderUtil {
   private Bitmap bitmap ;
   private String url ;
   private ImageView imageView;
   private ImageFileCache fileCache;
   private ImageMemoryCache memoryCache;
   
   public void getImageBitmap(String url,Context context,ImageView imageView) {
    this.url=url;
    this.imageView=imageView;
    memoryCache = new ImageMemoryCache(context);
    bitmap = memoryCache.getBitmapFromCache(url);
    if (bitmap == null) {  
		fileCache = new ImageFileCache();
		bitmap = fileCache.getImage(url);
		if (bitmap == null) {
			new MyTask().execute();
		}else{
			// A file-cache hit is copied into the memory cache so the next call for this URL skips
			// the file cache.
			memoryCache.addBitmapToCache(url, bitmap);
			imageView.setImageBitmap(bitmap);
		}
	}else{
		imageView.setImageBitmap(bitmap);
	}
 }
   
   
	private class MyTask extends AsyncTask<String, Integer, String>{
		@Override
		protected String doInBackground(String... params) {
			bitmap = ImageGetFromHttp.downloadBitmap(url);
			return null;
		}
        @Override
        protected void onPostExecute(String result) {
       	 // A failed download leaves the view unchanged and caches nothing.
       	 if (bitmap != null) {
       		 imageView.setImageBitmap(bitmap);
       		 fileCache.saveBitmap(bitmap, url);
       		 memoryCache.addBitmapToCache(url, bitmap);
				}
				
        }
    }

}
