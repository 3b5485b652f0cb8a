/*
 * Runs phone-number login, phone registration with a captcha, and third-party login through
 * ShareSDK on one screen, where a tag-driven toggle swaps the login and register layouts. onClick
 * validates input and turns it into Volley requests built by HttpRequestManager. Each successful
 * path ends in onRegisterResult or onThirdLoginResult, which store the token and the account data,
 * clear a previous user's downloads and may open GeneRaidoActivity. ShareSDK callbacks are
 * forwarded as messages to mLoginHandler, so handleMessage does the follow-up work.
 * mProgressDialog is shared by every request, and a second handler, mHandler, drives the captcha
 * resend countdown.
 */
package com.selvivo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.Request;
import com.selvivo.database.DB;
import com.selvivo.http.HttpRequestManager;
import com.selvivo.http.OnHttpResultHandler;
import com.selvivo.models.LoginResult;
import com.selvivo.util.CommonUtils;
import com.selvivo.util.SettingUtil;
import com.selvivo.util.StorageUtil;
import com.selvivo.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implementing three interfaces makes the activity its own click listener, ShareSDK result
 * listener and Handler callback, so every event in this screen comes back to methods of this
 * class.
 */
public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener, PlatformActionListener,
		Handler.Callback {
	private static final String TAG = LoginRegisterActivity.class.getSimpleName();
	private static final int LOGIN_TYPE = 1;
	private static final int REGISTER_TYPE = 2;
	private static final int MSG_AUTH_CANCEL = 2;
	private static final int MSG_AUTH_ERROR = 3;
	private static final int MSG_AUTH_COMPLETE = 4;
	/**
	 * Tag values for the password eye icon: HIDE_TYPE means the password is currently masked.
	 */
	private static final int SHOW_TYPE = 2;
	private static final int HIDE_TYPE = 1;
	private ImageView mGoBackIv;
	private LinearLayout mLoginLayout, mRegisterLayout;
	private TextView mLoginRegisterTv;
	private EditText mPhoneNumEt;
	private EditText mPasswordEt;
	private ImageView mWeiboLoginIv;
	private ImageView mWeixinLoginIv;
	private ImageView mQQLoginIv;
	private TextView mLoginTv;
	private EditText mIdentifyingEt;
	private TextView mSendIdentifyingTv;
	private TextView mRegisterTv;
	private ProgressDialog mProgressDialog;
	private Handler mLoginHandler;
	private String mLoginPlatform;
	private ImageView mHideShowPasswordIv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		ShareSDK.initSDK(this);
		// The Handler(Callback) constructor binds to the looper of the thread running onCreate,
		// which is the main thread, and sends each message to handleMessage below.
		mLoginHandler = new Handler(this);
		mGoBackIv = (ImageView) findViewById(R.id.login_register_goback_iv);
		mGoBackIv.setOnClickListener(this);
		mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
		mRegisterLayout = (LinearLayout) findViewById(R.id.register_layout);
		mLoginRegisterTv = (TextView) findViewById(R.id.login_register_tv);
		mLoginRegisterTv.setOnClickListener(this);
		// LOGIN_TYPE in this tag means the login layout is the one showing; the login_register_tv
		// case in onClick flips it.
		mLoginRegisterTv.setTag(LOGIN_TYPE);
		mPhoneNumEt = (EditText) findViewById(R.id.phone_num_et);
		mPasswordEt = (EditText) findViewById(R.id.password_et);
		findViewById(R.id.open_user_agreement).setOnClickListener(this);
		initLoginLayout();
	}

	private void initLoginLayout() {
		mHideShowPasswordIv = (ImageView) findViewById(R.id.hide_show_password_iv);
		mHideShowPasswordIv.setOnClickListener(this);
		mHideShowPasswordIv.setTag(HIDE_TYPE);
		mLoginTv = (TextView) findViewById(R.id.login_tv);
		mLoginTv.setOnClickListener(this);
		mWeiboLoginIv = (ImageView) findViewById(R.id.weibo_login_iv);
		mWeixinLoginIv = (ImageView) findViewById(R.id.weixin_login_iv);
		mQQLoginIv = (ImageView) findViewById(R.id.qq_login_iv);
		mWeiboLoginIv.setOnClickListener(this);
		mWeixinLoginIv.setOnClickListener(this);
		mQQLoginIv.setOnClickListener(this);
		initRegisterLayout();
	}

	private void initRegisterLayout() {
		mIdentifyingEt = (EditText) findViewById(R.id.identifying_code_et);
		mSendIdentifyingTv = (TextView) findViewById(R.id.send_identifying_code_tv);
		mSendIdentifyingTv.setOnClickListener(this);
		mRegisterTv = (TextView) findViewById(R.id.register_tv);
		mRegisterTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both fields are read and trimmed on every click, including clicks that do not use them.
		String phoneNum = mPhoneNumEt.getText().toString().trim();
		String password = mPasswordEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.login_register_goback_iv:
			finish();
			break;
		case R.id.hide_show_password_iv:
			// The Integer tag set in initLoginLayout is unboxed here; HIDE_TYPE means the field is
			// masked, so this click reveals it and stores SHOW_TYPE for the next click.
			if ((Integer) mHideShowPasswordIv.getTag() == HIDE_TYPE) {
				mHideShowPasswordIv.setTag(SHOW_TYPE);
				mHideShowPasswordIv.setImageResource(R.drawable.show_password_icon);
				mPasswordEt.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					mHideShowPasswordIv.setTag(HIDE_TYPE);
					mHideShowPasswordIv.setImageResource(R.drawable.hide_password_icon);
					mPasswordEt.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
			break;
		case R.id.login_tv:
			// Login checks only that both fields are present and the number's format; unlike
			// register, it has no minimum password length.
			if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.phonenum_password_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isMobileNO(phoneNum)) {
				Toast.makeText(this, R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			loginRequest(phoneNum, password);
			break;
		case R.id.weibo_login_iv:
			Toast.makeText(this, "微博登录", Toast.LENGTH_SHORT).show();
			Platform sinaWeibo = ShareSDK.getPlatform(SinaWeibo.NAME);
			authorize(sinaWeibo);
			break;
		case R.id.weixin_login_iv:
			Toast.makeText(this, "微信登录", Toast.LENGTH_SHORT).show();
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			authorize(wechat);
			break;
		case R.id.qq_login_iv:
			Toast.makeText(this, "QQ登录", Toast.LENGTH_SHORT).show();
			Platform qq = ShareSDK.getPlatform(QQ.NAME);
			authorize(qq);
			break;
		case R.id.send_identifying_code_tv:
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(this, R.string.phone_num_is_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isMobileNO(phoneNum)) {
				Toast.makeText(this, R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The button is disabled and the countdown is started before the request is sent, so
			// further taps are ignored until mHandler re-enables it.
			mSendIdentifyingTv.setClickable(false);
			mHandler.sendEmptyMessage(0);
			getCaptchaRequest(phoneNum);
			break;
		case R.id.register_tv:
			String authCode = mIdentifyingEt.getText().toString().trim();
			if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(password)) {
				Toast.makeText(this, R.string.phonenum_password_null, Toast.LENGTH_SHORT).show();
				return;
			}
			if (!isMobileNO(phoneNum)) {
				Toast.makeText(this, R.string.phonenum_format_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The length is counted after trimming, so "abc12 " is 5 characters and is rejected.
			if (password.length() < 6) {
				Toast.makeText(this, R.string.password_size_not_less, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(authCode)) {
				Toast.makeText(this, R.string.identifying_code, Toast.LENGTH_SHORT).show();
				return;
			}
			registerRequest(phoneNum, password, authCode);
			Toast.makeText(this, "注册", Toast.LENGTH_SHORT).show();
			break;
		case R.id.open_user_agreement:
			Intent intent = new Intent(this, UserAgreementActivity.class);
			startActivity(intent);
			break;
		case R.id.login_register_tv:
			// The label is set to the mode the user can switch to, so it reads "login" while the
			// register layout is showing.
			if ((Integer) mLoginRegisterTv.getTag() == LOGIN_TYPE) {
				mLoginRegisterTv.setTag(REGISTER_TYPE);
				mLoginRegisterTv.setText(R.string.login);
				mLoginLayout.setVisibility(View.GONE);
				mRegisterLayout.setVisibility(View.VISIBLE);
			} else {
				mLoginRegisterTv.setTag(LOGIN_TYPE);
				mLoginRegisterTv.setText(R.string.register);
				mLoginLayout.setVisibility(View.VISIBLE);
				mRegisterLayout.setVisibility(View.GONE);
			}
			break;
		}
	}

	// check phone num
	private boolean isMobileNO(String mobiles) {
		// Accepts exactly 11 digits with an allowed three-digit prefix: "13812345678" matches, but
		// "15412345678" fails because 4 is not in 15[012356789], and "1381234567" fails because it
		// is one digit short.
		Pattern p = Pattern.compile("^(13[0-9]|15[012356789]|17[0678]|18[0-9]|14[57])[0-9]{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	private void getCaptchaRequest(String phoneNum) {
		addRequest(HttpRequestManager.getCaptcha(phoneNum, new OnHttpResultHandler<Void>() {
			@Override
			public void onSuccess(Void result) {
				if (!isFinishing()) {
					
				}
			}

			@Override
			public void onError(int code, String message) {
				if (!isFinishing()) {

				}
			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {

				}
			}
		}), TAG);
	}
	
	// 注册请求
	private void registerRequest(final String phone, final String password, String key) {
		// The request is built before the dialog so that the dialog's cancel listener, fired by
		// back or an outside tap, can cancel it.
		Request request = HttpRequestManager.register(phone, password, key, new OnHttpResultHandler<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				if (!isFinishing()) {
					onRegisterResult(phone, password, result);
					Toast.makeText(LoginRegisterActivity.this, R.string.register_success, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (!isFinishing()) {
					onRequestError(code, message);
				}
			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {
				}
			}
		});
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (request != null) {
							request.cancel();
						}
					}
				});
		addRequest(request, TAG);
	}

	// 登录请求
	private void loginRequest(final String phone, final String password) {
		// This label is what addLoginEvent reports as loginPlatform.
		mLoginPlatform = "PHONE";
		Request request = HttpRequestManager.login(phone, password, new OnHttpResultHandler<LoginResult>() {
			@Override
			public void onSuccess(LoginResult result) {
				if (!isFinishing()) {
					 // On login success an image dialog is shown, and then the same result
					 // handling as registration runs.
					 ToastUtils.showDialog(LoginRegisterActivity.this, R.drawable.login_success);
					onRegisterResult(phone, password, result);
				}
			}

			@Override
			public void onError(int code, String message) {
				if (!isFinishing()) {
					onRequestError(code, message);
				}
			}

			@Override
			public void onFinish() {
				if (!isFinishing()) {
					dismissDialog();
				}
			}
		});
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (request != null) {
							request.cancel();
						}
					}
				});
		addRequest(request, TAG);
	}

	@SuppressWarnings("unused")
	private void onRequestError(int code, String message) {
		// The progress dialog is closed first so the error image is not covered by it.
		dismissDialog();
		String msg;
		// A literal "NULL" message is treated the same as an empty one.
		if (TextUtils.isEmpty(message) || message.equals("NULL")) {
			msg = getString(R.string.request_fail);
		} else {
			msg = message;
		}
		 String warning = getString(R.string.http_fail, code, msg);
		ToastUtils.showDialog(this, R.drawable.number_password_error);
	}

	private void dismissDialog() {
		// mProgressDialog is null until the first request or authorization, so the null check is
		// needed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Shared by login and registration success. A null result does nothing, and an empty token
	 * only shows a toast; the dialog is dismissed in every case.
	 */
	private void onRegisterResult(String phone, String password, LoginResult result) {
		dismissDialog();
		if (result != null) {
			String token = result.getToken();
			if (!TextUtils.isEmpty(token)) {
				getApp().setToken(token);
				// Only a salted PBKDF2 hash of the password is kept, as "salt:hash" in Base64.
				byte[] salt = new byte[16];
				new SecureRandom().nextBytes(salt);
				String passwordHash;
				try {
					// PBKDF2 with 10000 iterations and a 256-bit key yields 32 bytes. With the
					// 16-byte salt, the stored string is 24 Base64 characters, a colon and 44
					// more, 69 in total.
					passwordHash = Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
							.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded(), Base64.NO_WRAP);
				} catch (GeneralSecurityException e) {
					// If the key derivation is unavailable, an empty string is stored as the
					// password.
					passwordHash = "";
				}
				SettingUtil.setPhone(getApplicationContext(), phone);
				SettingUtil.setPassword(getApplicationContext(), passwordHash);
				deleteDownloadData(result.getUid());
				// The launch is delayed by sleeping on a new thread so the main thread is not
				// blocked; runOnUiThread then brings the startActivity call back to the main
				// thread.
				if (DB.get().queryAllGeneInfoById() < 0) {
					new Thread() {
						public void run() {
							SystemClock.sleep(1500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Intent geneRadioIntent = new Intent(LoginRegisterActivity.this,
											GeneRaidoActivity.class);
									startActivity(geneRadioIntent);
									overridePendingTransition(R.anim.slide_in_up, 0);
								}
							});
						};
					}.start();
				}
				// This call runs right after the 1500 ms launch has been scheduled; it is given a
				// 2000 ms delay.
				CommonUtils.delayFinish(this, 2000);
			} else {
				Toast.makeText(this, "register fail.try again", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// 第三方登录
	@SuppressWarnings("deprecation")
	private void authorize(Platform plat) {
		if (plat != null) {
			if (plat.isValid()) {
				// Removing an already valid account forces a fresh authorization instead of
				// reusing stored credentials.
				plat.removeAccount();
			}
			plat.setPlatformActionListener(this);
			plat.SSOSetting(true);
			// showUser(null) requests the current user's info; the outcome arrives in onComplete,
			// onError or onCancel with ACTION_USER_INFOR.
			plat.showUser(null);
			// This dialog has no cancel listener; the three ShareSDK callbacks dismiss it.
			mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true);
		}
	}

	private void loginThirdParty(String uid, String username, String token, String from) {
		// handleMessage already passes an upper-case value; it is stored for the analytics event
		// in addLoginEvent.
		mLoginPlatform = from.toUpperCase();
		Request request = HttpRequestManager.loginThirdParty(uid, username, token, from,
				new OnHttpResultHandler<LoginResult>() {
					@Override
					public void onSuccess(LoginResult result) {
						if (!isFinishing()) {
							onThirdLoginResult(result);
						}
					}

					@Override
					public void onError(int code, String message) {
						if (!isFinishing()) {
							onRequestError(code, message);
						}
					}

					@Override
					public void onFinish() {
						if (isFinishing()) {
						}
					}
				});
		mProgressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (request != null) {
							request.cancel();
						}
					}
				});
		addRequest(request, TAG);
	}

	private void onThirdLoginResult(LoginResult result) {
		if (result != null) {
			if (!isFinishing()) {
				String token = result.getToken();
				if (!TextUtils.isEmpty(token)) {
					getApp().setToken(token);
					// For third-party accounts the uid is kept in the phone setting, and the
					// password is cleared because no local password exists.
					SettingUtil.setPhone(getApp(), result.getUid());
					SettingUtil.setPassword(getApp(), "");
					deleteDownloadData(result.getUid());
					if (DB.get().queryAllGeneInfoById() < 0) {
						Intent geneRadioIntent = new Intent(LoginRegisterActivity.this, GeneRaidoActivity.class);
						startActivity(geneRadioIntent);
						overridePendingTransition(R.anim.slide_in_up, 0);
					}
					Toast.makeText(this, R.string.login_success, Toast.LENGTH_SHORT).show();
					finish();
				} else {
					Toast.makeText(this, "token null", Toast.LENGTH_SHORT).show();
				}
				dismissDialog();
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The slide-down exit animation applies to every finish, including the delayed one after
		// login.
		overridePendingTransition(0, R.anim.slide_out_down);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the captcha countdown.
		mHandler.removeCallbacksAndMessages(null);
	}

	// 第三方登录回调
	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
		// The dialog is closed before the result is handed on, so the follow-up request can show
		// its own dialog.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (action == Platform.ACTION_USER_INFOR) {
			Message msg = new Message();
			msg.what = MSG_AUTH_COMPLETE;
			// The platform and its user-info map are packed into one array because a Message
			// carries a single obj.
			msg.obj = new Object[] { platform, hashMap };
			mLoginHandler.sendMessage(msg);
		}
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (action == Platform.ACTION_USER_INFOR) {
			mLoginHandler.sendEmptyMessage(MSG_AUTH_ERROR);
		}
		// The stack trace is printed for every failed action, not only user-info requests.
		throwable.printStackTrace();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		if (action == Platform.ACTION_USER_INFOR) {
			mLoginHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_AUTH_CANCEL:
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_ERROR:
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();
			break;
		case MSG_AUTH_COMPLETE:
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT).show();
			Object[] objs = (Object[]) msg.obj;
			Platform platform = (Platform) objs[0];
			HashMap<String, Object> res = (HashMap<String, Object>) objs[1];
			// Token and user id come from the platform's own stored data, not from the returned
			// map.
			String token = platform.getDb().getToken();
			String userId = platform.getDb().getUserId();
			String from = "";
			String name;
			if (SinaWeibo.NAME.equals(platform.getName())) {
				// String.valueOf turns a missing "name" key into the text "null", and that text is
				// sent as the username.
				name = String.valueOf(res.get("name"));
				from = "WEIBO";
			} else if (Wechat.NAME.equals(platform.getName())) {
				name = String.valueOf(res.get("nickname"));
				from = "WEIXIN";
			} else if (QQ.NAME.equals(platform.getName())) {
				name = String.valueOf(res.get("name"));
				from = "QQ";
			} else {
				name = String.valueOf(res.get("name"));
			}
			for (String key : res.keySet()) {
				Log.i("devlog", "key= " + key + " and value= " + res.get(key));
			}
			// A request is sent only with both token and id present, and only for the three known
			// platforms; any other platform leaves from as "" and sends nothing.
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(userId)) {
				String platformName = platform.getName();
				if (SinaWeibo.NAME.equals(platformName)) {
					loginThirdParty(userId, name, token, from);
				} else if (Wechat.NAME.equals(platformName)) {
					loginThirdParty(userId, name, token, from);
				} else if (QQ.NAME.equals(platformName)) {
					loginThirdParty(userId, name, token, from);
				}
			}
			break;
		}
		// Returning false lets Handler.handleMessage run as well; for this handler it does nothing
		// extra.
		return false;
	}

	private void deleteDownloadData(String newUid) {
		String oldUid = SettingUtil.getUid(this);
		// Example: stored uid "42" and new uid "42" keep the downloads; a different or empty
		// stored uid saves the new one and deletes the downloaded records and the music folder.
		if (TextUtils.isEmpty(oldUid) || !oldUid.equals(newUid)) {
			SettingUtil.setUid(getApp(), newUid);
			DB.get().deleteAllDownLoad();
			StorageUtil.deleteSDCardFile(StorageUtil.getMusicDir());
		}
		// The analytics event is logged on every login, whether or not the account changed.
		addLoginEvent(newUid);
	}

	private void addLoginEvent(String uid) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", uid);
		map.put("loginPlatform", mLoginPlatform);
		MobclickAgent.onEvent(this, "Login", map);
	}

	// countdown before the captcha can be requested again
	int mTime = 60;
	/**
	 * Each message lowers mTime. With the start value of 60, the first tick shows 59, and a tick
	 * follows each second until mTime reaches 0, when the button is re-enabled and mTime is reset
	 * to 60 for the next request.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mTime--;
			if (mTime == 0) {
				mSendIdentifyingTv.setClickable(true);
				mSendIdentifyingTv.setText(R.string.send_identifying_code);
				mTime = 60;
			} else {
				mSendIdentifyingTv.setText(mTime + getString(R.string.get_identifying_code_again));
				// mRunnable sends another empty message, which closes the one-second loop;
				// onDestroy removes pending callbacks and messages to stop it.
				mHandler.postDelayed(mRunnable, 1000);
			}
		}
	};

	private Runnable mRunnable = new Runnable() {
		public void run() {
			mHandler.sendEmptyMessage(0);
		}
	};
}
