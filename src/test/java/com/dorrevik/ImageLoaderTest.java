/*
 * Tests Util.loadBitmap against a local HTTP server that counts requests per path. It checks that
 * the default bitmap shows until the download arrives, that loads of one URL in flight share a
 * request, that small results are cached and large ones are not, that empty URLs make no request,
 * and that a failed URL can be fetched again.
 */
package com.dorrevik;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dorrevik.util.Util;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/** Images shown through Util.loadBitmap, served by a tiny HTTP server; "/f..." fails its first time. */
public class ImageLoaderTest extends SdkTestSupport {
	private final ConcurrentHashMap<String, Integer> hits = new ConcurrentHashMap<String, Integer>();
	private final Bitmap def = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
	private HttpServer images;

	@Before
	public void serveImages() throws IOException {
		// Port 0 picks a free port, which load reads back.
		images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		images.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// The check runs before the count is raised, so only the first request fails.
			boolean fail = path.startsWith("/f") && hits(path) == 0;
			hits.put(path, hits(path) + 1);
			// 400 x 400 ARGB_8888 is 640000 bytes, over the 500 KB cache limit
			int size = path.startsWith("/big") ? 400 : 4;
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", png);
			ex.sendResponseHeaders(fail ? 404 : 200, fail ? -1 : png.size());
			png.writeTo(ex.getResponseBody());
			ex.close();
		});
		images.start();
	}

	@After
	public void stopImages() {
		images.stop(0);
	}

	@Test
	public void urlEndsInItsView() throws Exception {
		ImageView view = load("/a.png");
		// Until the download lands, the view holds the default bitmap itself.
		assertSame(def, shown(view));
		waitLoaded(view);
		assertEquals(4, shown(view).getWidth());
	}

	@Test
	public void twoLoadsBeforeArrivalShareOneRequest() throws Exception {
		ImageView first = load("/s.png");
		ImageView second = load("/s.png");
		waitLoaded(first);
		waitLoaded(second);
		// A single request filled both views.
		assertEquals(1, hits("/s.png"));
	}

	@Test
	public void laterLoadComesFromCache() throws Exception {
		waitLoaded(load("/c.png"));
		// The second load shows the cached bitmap at once, with no tick and no new request.
		assertEquals(4, shown(load("/c.png")).getWidth());
		assertEquals(1, hits("/c.png"));
	}

	@Test
	public void emptyUrlGivesDefaultAtOnce() throws Exception {
		assertSame(def, shown(load(null)));
		assertSame(def, shown(load("")));
		tick();
		// No request was made for a null or an empty URL.
		assertTrue(hits.isEmpty());
	}

	@Test
	public void failedLoadKeepsDefaultAndFreesUrl() throws Exception {
		ImageView failed = load("/f.png");
		ImageView retry = failed;
		// loads while the failed request is pending join it; once it is freed, a load asks again
		for (int i = 0; hits("/f.png") < 2; i++) {
			// Gives up after 500 ticks, which is about 5 s of sleep.
			assertTrue("URL not freed", i < 500);
			tick();
			retry = load("/f.png");
		}
		waitLoaded(retry);
		assertSame(def, shown(failed));
	}

	@Test
	public void bigBitmapShownButNotCached() throws Exception {
		waitLoaded(load("/big.png"));
		ImageView again = load("/big.png");
		// The big bitmap was not cached, so the second load shows the default and fetches again.
		assertSame(def, shown(again));
		waitLoaded(again);
		assertEquals(400, shown(again).getWidth());
		assertEquals(2, hits("/big.png"));
	}

	private int hits(String path) {
		return hits.getOrDefault(path, 0);
	}

	private ImageView load(String path) {
		ImageView view = new ImageView(ctx);
		// A null or empty path is passed on unchanged.
		String url = path == null || path.isEmpty() ? path
				: "http://127.0.0.1:" + images.getAddress().getPort() + path;
		Util.loadBitmap(ctx, view, url, def);
		return view;
	}

	private static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Results come from worker threads to the main looper. */
	private void waitLoaded(ImageView view) throws Exception {
		waitFor(() -> {
			// Each poll moves the looper on so that delivered results reach the view.
			tick();
			return shown(view) != def;
		});
	}

	/** The loader hands results out 100 ms late: moves the main looper's clock on. */
	private static void tick() throws InterruptedException {
		// Gives worker threads real time to run before the looper's fake clock moves 50 ms.
		Thread.sleep(10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
