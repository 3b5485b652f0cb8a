/*
 * Collects feedback text and posts it as one form field, prefixed with the device model, OS
 * release and app version. onClick trims the input and refuses text that is empty or equal to the
 * last accepted text; otherwise it shows a waiting dialog and queues the shared stringRequest. On
 * a state of "0" the listener records the text, waits 1.5 s, shows a thanks dialog and finishes
 * 2.5 s later. Every other outcome shows a failure message through showDialog, whose dialogs close
 * themselves after 2 s.
 */
package com.selvivo.activity;

import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.selvivo.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 * 
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mGobackIv;
	private TextView mSendTv;
	private LinearLayout root;
	private EditText input;// 输入框
	private Dialog dialog;
	private String url = "http://api.example/api/feedback";
	private String mContent;//提交内容
	/**
	 * Set only after a successful reply, so text that was accepted cannot be sent again, while
	 * text whose send failed can be resent.
	 */
	private String tempContent;//提交后的保存文本
	private String phoneMessge;//手机型号信息
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		mGobackIv = (ImageView) findViewById(R.id.feedback_goback_iv);
		mSendTv = (TextView) findViewById(R.id.feedback_send_tv);
		input = (EditText) findViewById(R.id.feedback_input);
		mGobackIv.setOnClickListener(this);
		mSendTv.setOnClickListener(this);
		// Built once here, and every later submission reuses this prefix.
		phoneMessge = "手机型号:" + Build.MODEL + ",系统版本:" + Build.VERSION.RELEASE + ",app版本:"+ getCurrentVersion();
	}

	// 请求意见反馈成功后的处理
	Response.Listener listener = new Response.Listener() {
		@Override
		public void onResponse(Object response) {
			try {
				// State "0" means success, and any other value, a body that is not JSON or one with
				// no state shows the failure dialog.
				JSONObject json = new JSONObject(response.toString());
				String state = json.getString("state");
				if ("0".equals(state)) {// 意见提交成功
					tempContent = mContent;
					// Both delays run on plain background threads with SystemClock.sleep, and each
					// step is posted back with runOnUiThread, so the dialogs and finish run on the
					// UI thread.
					new Thread(){
						public void run() {
							SystemClock.sleep(1500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Nothing is shown once the user has left the screen.
											if (isFinishing()) {
												return;
											}
											showDialog("您的反馈已提交，逆流感谢您的参与！");
											new Thread(){
												public void run() {
													SystemClock.sleep(2500);
													runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															finish();
														}
													});
												};
											}.start();
										}
									});
								}
							});
						};
					}.start();
				} else {//意见提交失败
					showDialog("无法与服务器君取得联系，请稍候尝试...>_<");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showDialog("无法与服务器君取得联系，请稍候尝试...>_<");
			}
		}
	};
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			showDialog("无法与服务器君取得联系，请稍候尝试...>_<");
		}
	};
	// 请求意见反馈的方法
	StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
		protected Map<String, String> getParams() throws AuthFailureError {
			Map<String, String> map = new HashMap<String, String>();
			map.put("feedback", phoneMessge + ",用户反馈:" + mContent);
			System.out.println(phoneMessge + ",用户反馈:" + mContent);
			return map;
		};
	};

	/**
	 * Reads versionName for this package; any exception gives a fixed fallback text instead, so a
	 * failed lookup does not break the prefix built in onCreate.
	 */
	public String getCurrentVersion() {
		String versionName;
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "没有找到当前版本号";
		}
		return versionName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_goback_iv:
			finish();
			break;
		case R.id.feedback_send_tv:
			// Trimmed, so input made only of spaces counts as empty, and leading or trailing
			// spaces alone cannot get past the repeat check.
			mContent = input.getText().toString().trim();
			if(TextUtils.isEmpty(mContent)){
				ToastUtils.showDialog(this, R.drawable.feedback_empty);
				return;
			}
			if(!mContent.equals(tempContent)){
				showDialog("正在提交您的反馈,请稍等...");
				getApp().addRequest(stringRequest);
			}else{
				showDialog("请不要重复提交！");
			}
			break;
		}
	}

	/**
	 * Dismisses any dialog already showing, shows the message, and hides that dialog again after
	 * 2 s unless the activity is finishing.
	 */
	private void showDialog(String message) {
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = new Dialog(this);
		// The system title divider is looked up by name, and the recolouring is skipped if it is
		// not found.
		int divierId = getResources().getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(divierId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = LayoutInflater.from(this).inflate(R.layout.layout_feedback_dialog, null);
		TextView messageTv = (TextView) view.findViewById(R.id.message_tv);
		messageTv.setText(message);
		dialog.setContentView(view);
		dialog.show();

		// Captured here so this timer closes the dialog it showed, even if a later call has
		// already replaced the dialog field.
		final Dialog shownDialog = dialog;
		new Thread() {
			@Override
			public void run() {
				SystemClock.sleep(2000);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (!isFinishing()) {
							shownDialog.dismiss();
						}
					}
				});
			}
		}.start();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.slide_out_right);
	}
}
