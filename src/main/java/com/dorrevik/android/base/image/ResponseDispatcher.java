/*
 * Runs on the main looper after ImageLoader posts it and hands each completed entry's bitmap to
 * all of its waiting containers, calling each container's listener.
 */
package com.dorrevik.android.base.image;

final class ResponseDispatcher implements Runnable {
    final ImageLoader loader;

    ResponseDispatcher(ImageLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        for (ImageRequestEntry requestEntry : loader.completedResponses.values()) {
            for (ImageContainer container : requestEntry.containers) {
                container.bitmap = requestEntry.bitmap;
                container.listener.onResponse(container);
            }
        }
        loader.completedResponses.clear();
        // Clearing this field lets the next completed response post a new dispatch.
        loader.pendingDispatch = null;
    }
}
