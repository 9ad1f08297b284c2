package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Stand-in for the Cocos2d-x engine's Cocos2dxGLSurfaceView. There is no renderer and no GL
 * thread: queued events run at once on the caller's thread, and the GL thread is never resumed.
 * The game's picture is a solid placeholder colour.
 */
public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private EditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		this(context, null);
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xff1e88e5);
	}

	/** The hidden text field the engine types into. */
	public void setTextField(EditText textField) {
		this.textField = textField;
	}

	@Override
	public void queueEvent(Runnable r) {
		r.run();
	}

	@Override
	public void onResume() {
	}

	/** Back and Menu belong to the game, like the engine's view; other keys go to the view. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
