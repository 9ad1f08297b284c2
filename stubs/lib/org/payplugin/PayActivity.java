package org.payplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment plug-in: it finishes at once and answers pay_result "fail" (unpaid).
 * Only a test's own call to {@link #setPaid(boolean)} makes it answer "success".
 */
public class PayActivity extends Activity {
	private static String answer = "fail";

	/** For tests: whether the next payments are paid ("success") or not ("fail"). */
	public static void setPaid(boolean paid) {
		answer = paid ? "success" : "fail";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", answer);
		setResult(RESULT_OK, data);
		finish();
	}
}
