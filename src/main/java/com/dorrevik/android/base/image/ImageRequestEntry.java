package com.dorrevik.android.base.image;

import android.graphics.Bitmap;

import com.dorrevik.android.base.data.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * One request in flight and the containers waiting on it; bitmap is set when it arrives.
 */
final class ImageRequestEntry {
	final Request request;
	Bitmap bitmap;
	final List<ImageContainer> containers = new ArrayList<ImageContainer>();

	ImageRequestEntry(ImageLoader loader, Request request, ImageContainer container) {
		this.request = request;
		containers.add(container);
	}

	void addContainer(ImageContainer container) {
		containers.add(container);
	}
}
