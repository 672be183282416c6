/*
 * setImageRemoteResource downloads the resource's URL with the app's HTTP client and decodes the
 * bytes to a Bitmap in the background. The bitmap is then set on the view on the main thread.
 */
package com.veldazo.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.veldazo.resource.RemoteResource;
import com.veldazo.util.MyHttpClient;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * An ImageView that shows an image kept on the server, loaded through MyHttpClient off the main
 * thread.
 */
public class RemoteImageView extends ImageView {

	public RemoteImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageRemoteResource(final RemoteResource resource) {
		// The shared thread pool lets several images load at once instead of one after another on
		// AsyncTask's serial default.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					// Any failure here is caught below and logged, and the view keeps whatever
					// image it had.
					byte[] data = EntityUtils.toByteArray(MyHttpClient.getHttpClient(getContext())
							.execute(new HttpGet(resource.getUrl())).getEntity());
					// decodeByteArray gives null for bytes that are not an image, and
					// onPostExecute ignores null.
					return BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					Log.e("RemoteImageView", "Failed To Load " + resource.getUrl() + ": " + e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
