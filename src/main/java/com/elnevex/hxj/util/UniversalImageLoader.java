/*
 * Wraps the shared Universal Image Loader singleton. Building any instance configures the
 * singleton once, with memory and disk caching, EXIF rotation and RGB_565 bitmaps. Each display
 * call then builds its own options around a default drawable. imgLoaderNoRepeat keeps a
 * per-instance, weakly keyed map from each view to its last requested address. It skips repeats
 * and drops an entry when that load fails or is cancelled, so a later call retries.
 */
package com.elnevex.hxj.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载（Universal Image Loader）。第一次创建时用默认配置初始化 ImageLoader。
 * 地址可以是 http://、file://、content://；空地址显示默认图片。
 */
public class UniversalImageLoader {
	private ImageLoader imageLoader;
	/** imgLoaderNoRepeat 已经在显示（或正在加载）的地址 */
	private Map<ImageView, String> shownUris = new WeakHashMap<ImageView, String>();

	public UniversalImageLoader(Context context) {
		init(context.getApplicationContext());
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Static and synchronized so that constructors on several threads configure the singleton only
	 * once. Later instances find it already set up and keep the first configuration.
	 */
	private static synchronized void init(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.defaultDisplayImageOptions(defaultOptions).build();
			loader.init(config);
		}
	}

	/**
	 * 加载图片到 view；加载中、空地址和失败时显示 defaultResId。
	 * isFadeIn 为 true 时图片淡入显示。
	 */
	public void imgLoader(String uri, ImageView view, int defaultResId, boolean isFadeIn) {
		if (view == null) {
			return;
		}
		// Null becomes "", which the loader treats as an empty URI and answers with the default
		// drawable.
		imageLoader.displayImage(uri == null ? "" : uri, view, buildOptions(defaultResId, isFadeIn, true));
	}

	/**
	 * 同 imgLoader，但 view 已经显示（或正在加载）同一地址时不再重新加载，
	 * 换地址时旧图保留到新图加载完成，避免列表刷新时图片闪烁。
	 */
	public void imgLoaderNoRepeat(String uri, final ImageView view, int defaultResId, boolean isFadeIn) {
		if (view == null) {
			return;
		}
		final String loadUri = uri == null ? "" : uri;
		if (loadUri.equals(shownUris.get(view))) {
			return;
		}
		// Recording the address before the load starts means rebinding during a slow load is
		// skipped too. Discarded views leave the map on their own because its keys are weak.
		shownUris.put(view, loadUri);
		// 还没有图片时先显示默认图
		imageLoader.displayImage(loadUri, view, buildOptions(defaultResId, isFadeIn, view.getDrawable() == null),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View v, FailReason failReason) {
						forget();
					}

					@Override
					public void onLoadingCancelled(String imageUri, View v) {
						forget();
					}

					private void forget() {
						// The entry is cleared only if it still holds this address, so a failed
						// older load cannot erase a newer request for the same view.
						if (loadUri.equals(shownUris.get(view))) {
							shownUris.remove(view);
						}
					}
				});
	}

	/**
	 * 同步取得图片（须在子线程调用），失败返回 null
	 */
	public Bitmap getBitmapFromUrl(String url) {
		if (StringUtil.isEmpty(url)) {
			return null;
		}
		try {
			// Throwable is caught, so an out-of-memory error while decoding also yields null.
			return imageLoader.loadImageSync(url);
		} catch (Throwable e) {
			MyLog.e("getBitmapFromUrl error:" + e.getMessage());
			return null;
		}
	}

	private DisplayImageOptions buildOptions(int defaultResId, boolean isFadeIn, boolean showDefaultOnLoading) {
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId);
		if (showDefaultOnLoading) {
			builder.showImageOnLoading(defaultResId);
		}
		if (isFadeIn) {
			builder.displayer(new FadeInBitmapDisplayer(300));
		}
		return builder.build();
	}
}
