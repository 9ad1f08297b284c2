package com.dorrevik.host;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorrevik.activity.SdkActivity;
import com.dorrevik.pet.Pet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host runner: starts the stub SDK server, launches Pet under Robolectric, plays the engine's
 * start-up calls (setSplashGone, onLogin), prints the texts on screen and saves a screenshot of
 * the game with the login dialog over it to target/pet-screen.png (or under -Dbuild.dir).
 * Run on purpose: mvn -B -q test -Dtest=PetHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class PetHost {

	@Test
	public void run() throws Exception {
		SdkServer server = new SdkServer(SdkServer.PORT, "YOUR_APP_KEY");
		server.start();
		try {
			server.addAccount("demo", "demo123", "Demo");
			Pet pet = Robolectric.buildActivity(Pet.class).setup().get();
			Pet.setSplashGone();
			shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
			Pet.onLogin();
			shadowOf(getMainLooper()).idle();
			Intent login = shadowOf(pet).getNextStartedActivity();
			Robolectric.buildActivity(SdkActivity.class, login).setup();
			shadowOf(getMainLooper()).idle();
			Dialog dialog = ShadowDialog.getLatestDialog();

			System.out.println("== Pet ==");
			if (printTexts(pet.getWindow().getDecorView()) == 0) {
				System.out.println("(no text: the game's picture is the engine's)");
			}
			System.out.println("== login dialog ==");
			printTexts(dialog.getWindow().getDecorView());
			File png = new File(System.getProperty("build.dir", "target"), "pet-screen.png");
			saveScreen(pet.getWindow().getDecorView(), dialog, png);
			System.out.println("screenshot: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Prints every shown text view (buttons and fields too) with its hint; returns how many. */
	private static int printTexts(View view) {
		if (!view.isShown()) {
			return 0;
		}
		int count = 0;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String line = view.getClass().getSimpleName() + ": \"" + text.getText() + "\"";
			if (text.getHint() != null) {
				line += " (hint \"" + text.getHint() + "\")";
			}
			System.out.println(line);
			count++;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				count += printTexts(group.getChildAt(i));
			}
		}
		return count;
	}

	/** Draws the game, the dialog's dim and the dialog centred over it, as the screen shows them. */
	private static void saveScreen(View game, Dialog dialog, File png) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(game.getWidth(), game.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		game.draw(canvas);
		WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
		if ((attrs.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
			canvas.drawColor(Color.argb((int) (attrs.dimAmount * 255), 0, 0, 0));
		}
		View decor = dialog.getWindow().getDecorView();
		canvas.translate((game.getWidth() - decor.getWidth()) / 2f, (game.getHeight() - decor.getHeight()) / 2f);
		decor.draw(canvas);
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
