/*
 * Android activity that shows one SDK dialog, chosen by the POSITION_EXTRA mode in its launching
 * intent: login, member center, payment or recharge, account, forum, or popup. onCreate builds
 * that dialog from the intent extras and, for each mode but popup, installs a dismiss listener
 * that reports onCancel to the static callbackListener. The dialog is kept in a field so onResume
 * can reshow it after the first resume, onConfigurationChanged can refresh the layout the mode
 * uses, and onDestroy can dismiss it. A restart broadcast receiver is registered in onResume and
 * unregistered in onPause, and the static Dorrevik.isPaused is cleared by onStart and onRestart
 * and set by onStop.
 */
package com.dorrevik.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.dorrevik.CallbackListener;
import com.dorrevik.Dorrevik;
import com.dorrevik.receiver.RestartBroadcastReceiver;
import com.dorrevik.to.UserInfo;
import com.dorrevik.ui.login.LoginLayout;
import com.dorrevik.ui.usercenter.AccountLayout;
import com.dorrevik.ui.usercenter.MainLayout;
import com.dorrevik.ui.usercenter.PaymentLayout;
import com.dorrevik.ui.usercenter.PopupDialog;
import com.dorrevik.ui.usercenter.RechargeLayout;
import com.dorrevik.util.R$style;
import com.dorrevik.util.Util;
import com.dorrevik.widget.dialog.BaseDialog;
import com.dorrevik.widget.dialog.CancelableDialog;

public class SdkActivity extends Activity {
	private LoginLayout loginLayout;
	/**
	 * Values of POSITION_EXTRA. onCreate handles 0 to 4 and 8; 5, 6, 7 and any other value reach
	 * the default case and show no dialog.
	 */
	public static final int MODE_LOGIN = 0;
	public static final int MODE_MEMBER_CENTER = 1;
	public static final int MODE_PAYMENT = 2;
	public static final int MODE_ACCOUNT = 3;
    public static final int MODE_FORUM = 4;
    public static final int MODE_RESERVED_5 = 5;
    public static final int MODE_GUEST_SET_ACCOUNT = 6;
    public static final int MODE_RESERVED_7 = 7;
    public static final int MODE_POPUP = 8;
	
	/**
	 * Static, so all instances share it; it may be null, and every call on it in this class checks
	 * for null first.
	 */
	public static CallbackListener callbackListener;
	/**
	 * The dialog this activity currently shows; each show path overwrites it, but showPopup keeps
	 * its dialog in a local instead.
	 */
	private BaseDialog dialog = null;
	/**
	 * Mode read from POSITION_EXTRA in onCreate; onDestroy and onConfigurationChanged branch on
	 * it.
	 */
	private int position;
	private UserInfo userInfo; 
	/**
	 * False until the first onResume, so the dialog onCreate already showed is not shown twice;
	 * later resumes reshow it.
	 */
	private boolean resumed = false;
	
    /**
     * These strings are the keys passed to getExtras lookups, so changing a value stops intents
     * built with the old key from being read.
     */
    public static final String MONEY_EXTRA = "KEY_MONEY";
    public static final String EXT_INFO_EXTRA = "KEY_EXTINFO";
    public static final String ORDER_NO_EXTRA = "KEY_OEDER_NO";
    public static final String PRODUCT_NAME_EXTRA = "KEY_PRDUCTNAME";
    public static final String POSITION_EXTRA = "KEY_POSITION";
    public static final String CAN_CANCEL_EXTRA = "KEY_CAN_CANCEL";
    public static final String LINK_EXTRA = "KEY_LINK";
    public static final String GO_TO_MSG_LIST_EXTRA = "KEY_IS_GO_TO_MSG_LIST";
    public static final String IS_FORUM_EXTRA = "IS_FORUM";

    public static final String GUEST_MID_EXTRA = "KEY_GUEST_MID";

    public static final String GUEST_USERNAME_EXTRA = "KEY_GUEST_USERNAME";
	public static final String GUEST_LOGINED_EXTRA = "KEY_IS_GUEST_LOGINED";
    PaymentLayout paymentLayout;
    public AccountLayout accountLayout;
	private MainLayout mainLayout;
    public static boolean callbackEnabled = true;
	/**
	 * Static while restartReceiver belongs to one instance: an instance that resumes while another
	 * still has the flag set does not register its own receiver.
	 */
	private static boolean receiverRegistered = false;
	/**
	 * Matches only RestartBroadcastReceiver.restartAction.
	 */
	private IntentFilter restartFilter = new IntentFilter(RestartBroadcastReceiver.restartAction);
	private RestartBroadcastReceiver restartReceiver;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry extras; if getExtras returns null, the next line throws.
		Bundle bundle = getIntent().getExtras();
		// A missing POSITION_EXTRA reads as 0, which opens login mode.
		position = bundle.getInt(POSITION_EXTRA);
        // Defaults for the payment case; only MODE_PAYMENT overwrites them.
        float amount = 0;
        boolean cancelable = false;
        String productName = "";
        String extInfo = "";
        String orderNo = "";
        switch (position) {
		case MODE_LOGIN:
            // Cancelable defaults to true when CAN_CANCEL_EXTRA is absent.
            cancelable = getIntent().getExtras().getBoolean(CAN_CANCEL_EXTRA, true);
			// 弹出登录
            dialog = new BaseDialog(this, R$style.dcn_dialog_login);
			loginLayout = new LoginLayout(this, dialog, callbackListener);
			dialog.setContentView(loginLayout.getContentView());
			// Taps outside never close the login dialog; the back key closes it only when
			// cancelable is true.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(cancelable);
			dialog.show();
			// 设置是否重启应用进行切换，是否需要弹出账号密码
			boolean isRestartAppToSwitchAccount = Util.getFromSharedPreferences("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", this, false);
			if(isRestartAppToSwitchAccount){
				Util.sharedPreferencesSave("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", false, this);
			}else{
				loginLayout.showLoginForm();
			}
			  // Sets the dialog window width to 460 dp converted to pixels, after show.
			  android.view.WindowManager.LayoutParams lp =  dialog.getWindow().getAttributes();  
	            lp.width = Util.dip2px(this, 460);  
	            dialog.getWindow().setAttributes(lp);  
	            
			// Fires on every dismissal of this dialog, whatever the cause, not only on a user
			// cancel.
			dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (callbackListener != null) {
						callbackListener.onCancel();
					}
				}
			});
			
            setWindowFlags();
			break;
		case MODE_MEMBER_CENTER:
			// Passes current 0 to MainLayout; forum mode passes 1 or 2 through the same method.
			showMainDialog(0);
			break;
		case MODE_PAYMENT:
            // A missing MONEY_EXTRA reads as 0.0, which selects the recharge branch.
            amount = bundle.getFloat(MONEY_EXTRA);
            productName = bundle.getString(PRODUCT_NAME_EXTRA);
            extInfo = bundle.getString(EXT_INFO_EXTRA);
            orderNo = bundle.getString(ORDER_NO_EXTRA);
            cancelable = getIntent().getExtras().getBoolean(CAN_CANCEL_EXTRA, true);
            // For example, amount 0 opens the recharge dialog, which gets the whole bundle, while
            // amount 6.0 opens the full-screen payment dialog with the parsed values.
            if (amount <= 0) {
                // 充值
                dialog = new BaseDialog(this, R$style.dcn_dialog_login);
                RechargeLayout rechargeLayout = new RechargeLayout(this, dialog, callbackListener, bundle);
                
            	// Attributes are fetched before show and written back after it with the new width.
            	android.view.WindowManager.LayoutParams rechargeParams =  dialog.getWindow().getAttributes();  
                dialog.setContentView(rechargeLayout.getContentView());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(cancelable);
                dialog.show();


                rechargeParams.width = Util.dip2px(this, 460);  
                dialog.getWindow().setAttributes(rechargeParams);  
            } else {
                dialog = new BaseDialog(this, R$style.dcn_full_screen_dialog);
                paymentLayout = new PaymentLayout(this, dialog, callbackListener, amount, productName, extInfo, orderNo);
                dialog.setContentView(paymentLayout.getContentView());
                dialog.setCancelable(cancelable);
                dialog.show();
                // DialogStarter later reads owner.activity.paymentLayout, so paymentLayout must be
                // assigned before this thread is started.
                new Thread(new PaymentStartTask(this)).start();
            }
            // One listener covers both the recharge and the payment dialog.
            dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (callbackListener != null) {
						callbackListener.onCancel();
					}
				}
			});
            setWindowFlags();
			break;
		case MODE_ACCOUNT:
            // Loads the stored user info when none is held yet.
            if (userInfo == null) {
            	userInfo = Util.getUserTO(this);
            }
            cancelable = getIntent().getExtras().getBoolean(CAN_CANCEL_EXTRA, true);
            dialog = new CancelableDialog(this);
            // Kept in the public field so CancelListener can route back presses to it and
            // onConfigurationChanged can forward changes to it.
            accountLayout = new AccountLayout(this, dialog, callbackListener, userInfo, null, "", "");
            dialog.setContentView(accountLayout.getContentView());
            dialog.show();
            ((CancelableDialog) dialog).setBackHandler(new CancelListener(this));
            dialog.setOnDismissListener(new OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface arg0) {
					if (callbackListener != null) {
						callbackListener.onCancel();
					}
				}
			});
			break;
		case MODE_FORUM:
	            // IS_FORUM_EXTRA defaults to false, which leads to showMainDialog(2).
	            boolean isForum = getIntent().getExtras().getBoolean(IS_FORUM_EXTRA);
	            if (userInfo == null) {
	            	userInfo = Util.getUserTO(this);
	            }
	            
	            if (isForum) {
	                showMainDialog(1);
	            } else {
	                showMainDialog(2);
	            }
			break;
		case MODE_POPUP:
			// The popup is not stored in dialog, so onResume, onConfigurationChanged and onDestroy
			// never touch it.
			showPopup();
			break;
		default:
			break;
		}
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only results that carry an Intent are inspected, and that Intent must have extras.
	    if (data != null) {
	        String result = data.getExtras().getString("pay_result");
	        // Comparing from the literal means a null result does not throw; only "success"
	        // triggers both layouts' static onPaySuccess, while "fail" and "cancel" do nothing.
	        if ("success".equalsIgnoreCase(result)) {
	            AccountLayout.onPaySuccess();
	            PaymentLayout.onPaySuccess();
	        } else if ("fail".equalsIgnoreCase(result)) {
	        } else if ("cancel".equalsIgnoreCase(result)) {
	        }
	    }
	}



	/**
	 * Builds the full-screen member-center dialog used by member-center and forum modes, passing
	 * current to MainLayout as is; unlike the login and payment paths, it does not call
	 * setWindowFlags.
	 */
	private void showMainDialog(int current) {
        boolean cancelable = getIntent().getExtras().getBoolean(CAN_CANCEL_EXTRA, true);
        dialog = new BaseDialog(this, R$style.dcn_full_screen_dialog);
        mainLayout = new MainLayout(this, dialog, callbackListener, current);
		dialog.setContentView(mainLayout.getContentView());
		dialog.setCancelable(cancelable);
		
		dialog.show();
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface arg0) {
				if (callbackListener != null) {
					callbackListener.onCancel();
				}
			}
		});
	}

	/**
	 * Same steps as the MODE_PAYMENT case in onCreate, but the values come from the given bundle,
	 * while cancelable still comes from the intent.
	 */
	private void showPayment(Bundle bundle) {
        float amount = bundle.getFloat(MONEY_EXTRA);
        String productName = bundle.getString(PRODUCT_NAME_EXTRA);
        String extInfo = bundle.getString(EXT_INFO_EXTRA);
        String orderNo = bundle.getString(ORDER_NO_EXTRA);
        boolean cancelable = getIntent().getExtras().getBoolean(CAN_CANCEL_EXTRA, true);
        if (amount <= 0) {
            // 充值
            dialog = new BaseDialog(this, R$style.dcn_dialog_login);
            RechargeLayout rechargeLayout = new RechargeLayout(this, dialog, callbackListener, bundle);
            android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            dialog.setContentView(rechargeLayout.getContentView());
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(cancelable);
            dialog.show();
            lp.width = Util.dip2px(this, 460);
            dialog.getWindow().setAttributes(lp);
        } else {
            dialog = new BaseDialog(this, R$style.dcn_full_screen_dialog);
            paymentLayout = new PaymentLayout(this, dialog, callbackListener, amount, productName, extInfo, orderNo);
            dialog.setContentView(paymentLayout.getContentView());
            dialog.setCancelable(cancelable);
            dialog.show();
            new Thread(new PaymentStartTask(this)).start();
        }
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (callbackListener != null) {
                    callbackListener.onCancel();
                }
            }
        });
        setWindowFlags();
	}

	/**
	 * Same steps as the MODE_ACCOUNT case in onCreate.
	 */
	private void showAccount() {
        if (userInfo == null) {
            userInfo = Util.getUserTO(this);
        }
        getIntent().getExtras().getBoolean(CAN_CANCEL_EXTRA, true);
        dialog = new CancelableDialog(this);
        accountLayout = new AccountLayout(this, dialog, callbackListener, userInfo, null, "", "");
        dialog.setContentView(accountLayout.getContentView());
        dialog.show();
        ((CancelableDialog) dialog).setBackHandler(new CancelListener(this));
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (callbackListener != null) {
                    callbackListener.onCancel();
                }
            }
        });
	}

	/**
	 * Same steps as the MODE_LOGIN case in onCreate, including the one-time restart flag.
	 */
	private void showLogin() {
        boolean cancelable = getIntent().getExtras().getBoolean(CAN_CANCEL_EXTRA, true);
        // 弹出登录
        dialog = new BaseDialog(this, R$style.dcn_dialog_login);
        loginLayout = new LoginLayout(this, dialog, callbackListener);
        dialog.setContentView(loginLayout.getContentView());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        dialog.show();
        // 设置是否重启应用进行切换，是否需要弹出账号密码
        if (Util.getFromSharedPreferences("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", this, false)) {
            Util.sharedPreferencesSave("KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", false, this);
        } else {
            loginLayout.showLoginForm();
        }
        android.view.WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = Util.dip2px(this, 460);
        dialog.getWindow().setAttributes(lp);
        dialog.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (callbackListener != null) {
                    callbackListener.onCancel();
                }
            }
        });
        setWindowFlags();
	}

	/**
	 * Same steps as the MODE_FORUM case in onCreate.
	 */
	private void showForum() {
        boolean isForum = getIntent().getExtras().getBoolean(IS_FORUM_EXTRA);
        if (userInfo == null) {
            userInfo = Util.getUserTO(this);
        }
        if (isForum) {
            showMainDialog(1);
        } else {
            showMainDialog(2);
        }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Member-center mode reports onMemberCenterBack on every destroy, whether or not the
		// dialog was dismissed before.
		if (position == MODE_MEMBER_CENTER) {
			if (callbackListener != null) {
				callbackListener.onMemberCenterBack();
			}
		}
		// Stops and releases the login layout's work before its dialog goes away.
		if (loginLayout != null) {
			loginLayout.cancelTasks();
			loginLayout.release();
		}
		if (dialog != null && dialog.isShowing()) {
		    // The listener is replaced before dismiss, so a dismissal caused by destroy reports
		    // onActivityFinished to Dorrevik instead of onCancel to callbackListener.
		    dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Dorrevik.getInstance().onActivityFinished();
				}
			});
			dialog.dismiss();
		}
        if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	/**
	 * Acts on this activity's own window, not the dialog's: it makes the window full screen and
	 * lets its layout extend beyond the screen limits.
	 */
	private void setWindowFlags() {
        android.view.WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        if (position == MODE_MEMBER_CENTER) {
			// mainLayout is set only by showMainDialog, which member-center mode always calls in
			// onCreate.
			mainLayout.onConfigurationChanged(newConfig);
		} else if (position == MODE_PAYMENT) {
            // paymentLayout stays null in recharge mode, where the amount is 0 or less, hence this
            // check.
            if (paymentLayout != null) {
                CancelableDialog cancelableDialog = paymentLayout.getCancelableDialog();
                AccountLayout accountLayout = paymentLayout.getAccountLayout();
                // instanceof is false for null, so this also guards against a missing dialog.
                if (cancelableDialog instanceof CancelableDialog) {
                    cancelableDialog.refreshLayout();
                }
                if (accountLayout != null) {
                    accountLayout.onConfigurationChanged(newConfig);
                }
            }
        } else if (position == MODE_LOGIN) {
        } else if (position == MODE_ACCOUNT) {
            // The dialog was built as a CancelableDialog in this mode, and accountLayout was set
            // along with it.
            if (dialog instanceof CancelableDialog) {
        	    ((CancelableDialog) dialog).refreshLayout();
            }
        	accountLayout.onConfigurationChanged(newConfig);
        }
	}
	

	
    @Override
	protected void onPause() {
		super.onPause();
		// Unregisters only when this instance holds a receiver, then resets both values so the
		// next onResume can register again.
		if(receiverRegistered && null != restartReceiver){
			unregisterReceiver(restartReceiver);
			restartReceiver = null;
			receiverRegistered = false;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
    	// Registers a new receiver only when the shared flag is clear and this instance holds no
    	// receiver.
    	if (!receiverRegistered && null == restartReceiver) {
			restartReceiver = new RestartBroadcastReceiver();
			registerReceiver(restartReceiver, restartFilter);
			receiverRegistered = true;
		}
    	// The first resume only sets the flag; later ones call show again on the stored dialog,
    	// for example after another activity covered this one.
    	if (!resumed) {
            resumed = true;
        } else if (dialog != null) {
        	dialog.show();
        }
	}

	private void showPopup() {
		// Closing this popup reports nothing, because its dismiss listener is empty.
		PopupDialog popupDialog = new PopupDialog(this, R$style.dcn_full_screen_dialog, null);
		popupDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		popupDialog.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Plain pass-through to the default Activity key handling.
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
    	// isPaused is cleared on both ways back to the started state.
    	Dorrevik.isPaused = false;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
    	Dorrevik.isPaused = false;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
    	// Dorrevik.isPaused stays true from onStop until the next onStart or onRestart.
    	Dorrevik.isPaused = true;
	}
}
