package com.dorrevik.android.base.image;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.android.base.data.Request;
import com.dorrevik.android.base.data.RequestQueue;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Loads images through the request queue with a memory cache. Concurrent loads of one URL share
 * one request, and results reach callers on the main thread in batches.
 */
public final class ImageLoader {
    /**
     * Holds finished entries awaiting dispatch, keyed by URL. ResponseDispatcher empties it.
     */
    final HashMap<String, ImageRequestEntry> completedResponses = new HashMap<String, ImageRequestEntry>();
    Runnable pendingDispatch;
    /**
     * 3145728 = 3 * 1024 * 1024, the limit handed to the memory cache.
     */
    private static int maxCacheSize = 3145728;
    /**
     * Keyed by URL, not by cache key, so loads of one URL with different keys share one request,
     * built from the first caller's options.
     */
    final HashMap<String, ImageRequestEntry> pendingRequests = new HashMap<String, ImageRequestEntry>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final RequestQueue requestQueue;
    private final BitmapLruCache memoryCache;

    public ImageLoader(RequestQueue requestQueue) {
        this.memoryCache = new BitmapLruCache(maxCacheSize);
        this.requestQueue = requestQueue;
    }

    private ImageContainer loadImage(String url, Bitmap defaultBitmap,
            ImageOptions options, String key) {
    	  return loadImageInternal(url, defaultBitmap, options, key, false);
    }

    private ImageContainer loadImageInternal(final String requestUrl,
            Bitmap defaultBitmap, ImageOptions options, String key, boolean isLocal) {
        // Width and height are always 0 here, so "a.png" gives "#W0#H0a.png", or "#W0#H0a.png#k"
        // with key "k".
        String cacheKey = buildCacheKey(requestUrl, 0, 0, key);
        // The request is built from these options, so the key must be set on them first.
        options.setCacheKey(cacheKey);
        
        // An empty or null URL returns the default bitmap at once and issues no request.
        if (TextUtils.isEmpty(requestUrl)) {
            return new ImageContainer(this, defaultBitmap, null, null, null);
        }

        // Look up the bitmap in the memory cache.
        Bitmap cachedBitmap = memoryCache.get(cacheKey);
        // A recycled bitmap counts as a miss and is fetched again.
        if(cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return new ImageContainer(this, cachedBitmap,
                    requestUrl, null, null);
        }

        ImageContainer imageContainer =  new ImageContainer(this,
                defaultBitmap, requestUrl, cacheKey, options);
        ImageRequestEntry requestEntry = pendingRequests.get(requestUrl);
        if (requestEntry != null) {
            // The request is in flight already. Add the container.
            requestEntry.addContainer(imageContainer);
        } else {
            // The request is not already in flight. Send the new request to the
            // network and track it.
            ImageRequestBuilder requestBuilder = new UriImageRequest(Uri.parse(requestUrl), options, isLocal);
            Request request = requestBuilder.build();

            requestQueue.add(request);
            requestEntry = new ImageRequestEntry(this, request, imageContainer);
            pendingRequests.put(requestUrl, requestEntry);
        }
        return imageContainer;
    }

    private ImageContainer loadImageNoKey(String url, Bitmap defaultBitmap,
            ImageOptions options, boolean isLocal) {
        return loadImageInternal(url, defaultBitmap, options, null, isLocal);
    }

    /**
     * The caller supplies the cache key and request builder. Lookup and request sharing follow the
     * same rules as loadImageInternal.
     */
    private ImageContainer loadImageWithKey(String url,String cacheKey, Bitmap defaultBitmap,
                                            ImageRequestBuilder requestBuilder,ImageOptions options) {

        if (TextUtils.isEmpty(url)) {
            return new ImageContainer(this,
                    defaultBitmap, null, null, null);
        }

        // Look up the bitmap in the memory cache.
        Bitmap cachedBitmap = memoryCache.get(cacheKey);
        if(cachedBitmap != null && !cachedBitmap.isRecycled()) {
            return new ImageContainer(this, cachedBitmap,
                    url, null, null);
        }

        ImageContainer imageContainer =  new ImageContainer(this, defaultBitmap, url,
                cacheKey, options);
        ImageRequestEntry requestEntry = pendingRequests.get(url);
        if (requestEntry != null) {
            // The request is in flight already. Add the container.
            requestEntry.addContainer(imageContainer);
        } else {
            // The request is not already in flight. Send the new request to the
            // network and track it.
            Request request = requestBuilder.build();

            requestQueue.add(request);

            requestEntry = new ImageRequestEntry(this, request, imageContainer);
            pendingRequests.put(url, requestEntry);
        }
        return imageContainer;
    }

    private static String buildCacheKey(String url, int maxWidth, int maxHeight,
            String key) {
        StringBuilder builder = new StringBuilder();
        builder.append("#W").append(maxWidth).append("#H").append(maxHeight).append(url);
        if (key != null) {
            builder.append("#").append(key);
        }
        return builder.toString();
    }

    /**
     * Cancels queued requests below the sequence limit and forgets their entries, along with any
     * entry that has no request. Containers waiting on them are never notified.
     */
    private void cancelRequestsBefore(int limit) {
        requestQueue.cancelBefore(limit);
        ArrayList<String> requestUrls = new ArrayList<String>();

        for (String requestUrl : pendingRequests.keySet()) {
            ImageRequestEntry requestEntry = pendingRequests.get(requestUrl);
            if (requestEntry.request == null || requestEntry.request.getSequence() < limit) {
                requestUrls.add(requestUrl);
            }
        }

        for (String requestUrl : requestUrls) {
            pendingRequests.remove(requestUrl);
        }
    }

    /**
     * Matches only entries stored without a key at this size. Loads in this class always use 0 by
     * 0.
     */
    private void invalidate(String url,
            int maxWidth, int maxHeight) {
        String key = buildCacheKey(url, maxWidth, maxHeight, null);
        memoryCache.remove(key);
    }

    /**
     * Completions are batched: the first schedules a dispatch 100 ms later, and any that arrive
     * before it runs join that batch. A second completion for the same URL replaces the first.
     */
    private void enqueueResponse(String url, ImageRequestEntry entry) {
        // Add to the set of completed responses.
        completedResponses.put(url, entry);
        // Post a new Runnable with a short delay.
        if (pendingDispatch == null) {
            pendingDispatch = new ResponseDispatcher(this);
            handler.postDelayed(pendingDispatch, 100);
        }
    }
    
    /**
     * Removes only the unkeyed entry. Images loaded with a key keep their "#key" entry.
     */
    private void evictImage(String url) {
        String key = buildCacheKey(url, 0, 0, null);
        memoryCache.remove(key);
    }
    
    private void evictCachedImage(String url) {
        String key = buildCacheKey(url, 0, 0, null);
        memoryCache.remove(key);
    }
    /**
     * Issues a bitmap request with the given URL if that image is not available
     * in the cache, and returns a bitmap container that contains all of the
     * data relating to the request (as well as the default image if the
     * requested image is not available).
     * 
     * @param requestUrl
     *            The url of the remote image
     * @param defaultBitmap
     *            The default bitmap loaded before the image was loaded.
     * @param options
     *            The options that are used to display the image.
     * @return The ImageContainer object contains the default bitmap and the
     *         bitmap requested.
     */
    public final ImageContainer display(final String requestUrl,
    		Bitmap defaultBitmap,ImageOptions options) {
        return  loadImageInternal(requestUrl, defaultBitmap, options, null, false);
    }
    
	public final void clearCache(){
		if (null != memoryCache) {
				memoryCache.evictAll();
		}
	}
    /**
     * Used when no bitmap arrives: the entry is dispatched as it stands, so its containers are
     * still notified.
     */
    final void completeRequest(String requestUrl) {
        // Update the ImageRequestEntry and mark it as complete.
        ImageRequestEntry requestEntry = pendingRequests.remove(requestUrl);
        if (requestEntry != null) {
            enqueueResponse(requestUrl, requestEntry);
        }
    }

    final void onBitmapLoaded(String requestUrl,
            String cacheKey, Bitmap bitmap) {
        // A null bitmap leaves the entry pending, so its containers wait until completeRequest or
        // cancelRequestsBefore.
        if(bitmap != null) {
            // Example: a 400x300 ARGB_8888 bitmap has 1600 row bytes, so 480000 bytes, under
            // 512000 and cached. At 500x300 it is 600000 bytes and not cached.
            int bitmapSize = bitmap.getHeight() * bitmap.getRowBytes();
            if(bitmapSize <= 500 * 1024) {//大于500KB的图片不做缓存
                memoryCache.put(cacheKey, bitmap);
            }
            // Bitmaps too large to cache are still delivered.
            ImageRequestEntry requestEntry = pendingRequests.remove(requestUrl);
            if (requestEntry != null) {
                requestEntry.bitmap = bitmap;
                enqueueResponse(requestUrl, requestEntry);
            }
        }

    }
}
