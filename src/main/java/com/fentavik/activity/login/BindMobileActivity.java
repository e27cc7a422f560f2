/*
 * Binds a mobile number to the account or replaces it, depending on the integer "type" extra: 3
 * binds, 4 changes and also asks for the password. The user first requests an SMS code, which
 * locks the code button for 60 seconds, then submits through the title's right-hand text. For type
 * 3 with third-party ids, bindThirdMobile stores the login, fetchNimUser gets an IM token and
 * loginNimUser signs in, saves the account, broadcasts "action.login.success" and finishes with
 * RESULT_OK. Type 3 without ids and type 4 each call one endpoint and finish on success.
 */
package com.fentavik.activity.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.task.GetNimUserResponse;
import com.velmetia.middleplugin.utils.AccountManager;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.fentavik.callback.DialogCallback;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.protocol.data.ThirdBindMobileFirstResponse;
import com.fentavik.utils.InputValidator;
import com.fentavik.utils.LogUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;

public class BindMobileActivity extends SideTransitionBaseActivity implements View.OnClickListener {
	/**
	 * Tag passed to LogUtil for the IM login messages.
	 */
	private String logTag = BindMobileActivity.class.getSimpleName();
	
	private EditText mobileEdit; // 填写的手机号
	private EditText checkCodeEdit; // 填写的短信验证码
	private TextView getCodeView; 
	
	private LinearLayout passwordLayout;
	private EditText passwordEdit;
	
	/**
	 * Seconds left before another code can be requested; startCountdown sets it to 60 and a failed
	 * code request resets it to 0.
	 */
	private int countdown = 0;
	
	/**
	 * 3 means bind and 4 means change; the value is also sent as serviceType when requesting the
	 * SMS code.
	 */
	private int bindType = 0;
	/**
	 * mobile, captcha and password are snapshots taken in onRightTextClick after validation;
	 * changeMobile and bindMobileOnly send these fields, and their success handlers store mobile
	 * through UserSession.setMobile.
	 */
	private String mobile = "";
	private String captcha = "";
	private String password = "";
	/**
	 * thirdType and thirdId come from the extras and may be null; TextUtils.isEmpty treats null as
	 * empty, so both must be non-empty to take the third-party path.
	 */
	private String thirdType = "";
	private String thirdId = "";

	/**
	 * Created once and reused; showRebindDialog sets its text and callback again on each call.
	 */
	private ConfirmDialog rebindDialog = null;
	
	/** 更换手机号 */
	private void changeMobile() {
		// Sends the snapshot values, so edits made after submitting do not change the request.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("newMobile", mobile);
		map.put("captcha", captcha);
		map.put("password", password);

		ApiRequest request = new ApiRequest();
		request.setParams(map);
		request.setResponseClass(ThirdBindMobileFirstResponse.class);
		request.setUrl(ApiConfig.getInstance().changeMobileUrl);

		TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
			@Override
			public void onComplete(int taskId, KyException ee, Bundle data) {
				dismissThreadDialog();
				// A taskId of 1 marks success in every listener here; other values go to
				// handleTaskError.
				if (taskId == 1) {
					ToastUtil.show(BindMobileActivity.this, getString(R.string.change_sucess));
					UserSession.setMobile(mobile);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					handleTaskError(taskId, ee);
				}
			}

		});

		startThread(task);
		trackThread(task);
	}

	/**
	 * Shown when the third-party bind returns taskId -15; confirming resends the bind with rebind
	 * "1", and cancelling leaves the screen as it is.
	 */
	private void showRebindDialog() {
		if (rebindDialog == null) {
			rebindDialog = new ConfirmDialog(BindMobileActivity.this);
		}
		// Not cancelable, so the user must choose confirm or cancel.
		rebindDialog.setCancelable(false);
		rebindDialog.setContent("该手机号已绑定其他微信，是否继续绑定？");
		rebindDialog.setConfirmText(getString(R.string.confirm));
		rebindDialog.setCancelText(getString(R.string.common_cancel));
		rebindDialog.setCallback(new DialogCallback() {
			@Override
			public void onConfirm(Bundle bundle) {
				bindThirdMobile("1");
			}

			@Override
			public void onCancel() {
			}
		});
		rebindDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		rebindDialog.show();
	}

	/**
	 * Second step of the third-party path: asks the server for the IM token of the user that
	 * bindThirdMobile just stored in UserSession.
	 */
	private void fetchNimUser() {
		HashMap<String, String> map = new HashMap<String, String>();
		final ApiRequest request = new ApiRequest();
		request.setParams(map);
		request.setResponseClass(GetNimUserResponse.class);
		request.setUrl(ApiConfig.getInstance().nimUserUrl);

		TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
			@Override
			public void onComplete(int taskId, KyException ex, Bundle data) {
				// This listener dismisses the progress dialog that bindThirdMobile leaves open on
				// success.
				dismissThreadDialog();
				if (taskId == 1) {
					GetNimUserResponse response = (GetNimUserResponse) request.getResponse();
					if (response != null && response.data != null && !TextUtils.isEmpty(response.data.token)) {
						// Writes the token into the stored LoginInfo object itself, so
						// loginNimUser receives the userId from the bind response together with
						// this token.
						UserSession.getLoginInfo().token = response.data.token;

						loginNimUser(UserSession.getLoginInfo());
					} else {
						// A missing response or an empty token counts as failure, and the login
						// stored by the bind step is discarded.
						UserSession.setLoginInfo(null);
						ToastUtil.show(BindMobileActivity.this, "获取网易云Token失败");
					}
				} else {
					UserSession.setLoginInfo(null);
					handleTaskError(taskId, ex);
				}
			}
		});
		trackThread(task);
	}

	private void initViews() {
		mobileEdit = (EditText) findViewById(R.id.et_phone);
		checkCodeEdit = (EditText) findViewById(R.id.et_check_code);
		getCodeView = (TextView) findViewById(R.id.tv_get_check_code);
		getCodeView.setOnClickListener(this);
		
		passwordLayout = (LinearLayout)findViewById(R.id.ll_bind_mobile_password);
		passwordEdit = (EditText)findViewById(R.id.et_bind_mobile_password);
		
		// Any other type keeps the layout's own visibility for the password row.
		if (bindType == 3) {// 绑定手机
			passwordLayout.setVisibility(View.GONE);
		}else if (bindType == 4) {// 更换手机
			passwordLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Last step: signs into the IM kit with the bound userId and the fetched token; only on
	 * success is the account saved and the activity closed.
	 */
	private void loginNimUser(final LoginResponse.LoginInfo loginInfo) {
		// 登陆网易云
		final String account = loginInfo.userId;
		String token = loginInfo.token;
		NimUIKit.login(new LoginInfo(account, token), new RequestCallback<LoginInfo>() {

			@Override
			public void onSuccess(LoginInfo info) {

				LogUtil.log(logTag, "网易云账号登录成功");
				AccountManager.saveAccount(loginInfo);

				// Broadcasts the login to any registered receiver, then returns RESULT_OK to the
				// caller.
				Intent intent = new Intent("action.login.success");
				sendBroadcast(intent);

				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void onFailed(int code) {
				LogUtil.log(logTag, "网易云账号登录失败");
				// As with a failed token fetch, no half-finished login stays stored.
				UserSession.setLoginInfo(null);
				ToastUtil.show(BindMobileActivity.this, "网易云账号登录失败");
			}

			@Override
			public void onException(Throwable exception) {
				// Exceptions take the same path as failures, with -1 as the code.
				onFailed(-1);
			}
		});
	}

	/**
	 * First step of the third-party path. rebind is "" on a normal submit and "1" after the user
	 * confirms the rebind dialog; the number and code are read from the fields directly, not from
	 * the snapshots.
	 */
	private void bindThirdMobile(final String rebind) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobileEdit.getText().toString().trim());
		map.put("captcha", checkCodeEdit.getText().toString().trim());
		map.put("third", thirdType);
		map.put("thirdId", thirdId);
		// useras is fixed to "1" here, as sendCheckCode also sends when both third-party ids are
		// present.
		map.put("useras", "1");
		map.put("rebind", rebind);

		final ApiRequest request = new ApiRequest();
		request.setParams(map);
		request.setResponseClass(LoginResponse.class);
		request.setUrl(ApiConfig.getInstance().thirdBindUrl);

		TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
			@Override
			public void onComplete(int taskId, KyException ex, Bundle data) {
				// On success the progress dialog stays up; fetchNimUser dismisses it when the
				// token request ends.
				if (taskId == 1) {
					LoginResponse response = (LoginResponse) request.getResponse();
					if (response != null && response.data != null) {
						UserSession.setLoginInfo(response.data);

						UserSession.setLoginInfo(response.data);
						fetchNimUser();
					}
				}
				else {
					dismissThreadDialog();
					// -15 opens the rebind dialog instead of the generic error handling.
					if (taskId == -15) {
						showRebindDialog();
					} else {
						handleTaskError(taskId, ex);
					}
				}
			}
		});
		startThread(task);
		trackThread(task);
	}

	/**
	 * Locks the code button for 60 seconds. Trace: the text shows 60; after 1 s countdown drops to
	 * 59, the runnable reschedules and shows 59; when it drops to 0 the request text returns and
	 * the button is clickable again.
	 */
	private void startCountdown() {
		getCodeView.setClickable(false);
		countdown = 60;
		getCodeView.setText(String.format(getString(R.string.timer_count), String.valueOf(countdown)));
		getCodeView.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Decrementing before the check means 0 is never shown as a count.
				countdown--;
				if (countdown > 0) {
					getCodeView.postDelayed(this, 1000);
					getCodeView.setText(String.format(getString(R.string.timer_count), String.valueOf(countdown)));
				}
				else {
					getCodeView.setText(R.string.timer_request_code);
					getCodeView.setClickable(true);
				}
			}
		}, 1000);
	}

	/**
	 * Does nothing when the number fails InputValidator.isValidMobile.
	 */
	private void sendCheckCode() {
		if (InputValidator.isValidMobile(mobileEdit.getText().toString().trim())) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("mobile", mobileEdit.getText().toString().trim());
			map.put("serviceType", bindType + "");

			if (!TextUtils.isEmpty(thirdType) && !TextUtils.isEmpty(thirdId)) {
				map.put("useras", "1");
			} else {
				// Without third-party ids the role comes from the current session.
				map.put("useras", UserSession.getUserRole());
			}

			ApiRequest request = new ApiRequest();
			request.setParams(map);
			request.setResponseClass(BaseResponse.class);
			request.setUrl(ApiConfig.getInstance().sendCodeUrl);

			TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
				@Override
				public void onComplete(int taskId, KyException e, Bundle data) {
					dismissThreadDialog();
					if (taskId == 1) {
						startCountdown();
					} else {
						// Leaves the button clickable and the countdown at zero, so the user can
						// retry at once.
						getCodeView.setClickable(true);
						countdown = 0;
						handleTaskError(taskId, e);
					}
				}
			});

			startThread(task);
			trackThread(task);
		}
	}

	/**
	 * An invalid number returns false with no toast from this method; then the code must be
	 * non-empty, and for type 4 only the password must be 6 to 16 characters, so a 5-character
	 * password fails and a 16-character one passes.
	 */
	private boolean validateInput() {
		if (InputValidator.isValidMobile(mobileEdit.getText().toString().trim())) {
			if (TextUtils.isEmpty(checkCodeEdit.getText().toString().trim())) {
				ToastUtil.show(BindMobileActivity.this, R.string.please_input_check_code);
				return false;
			}else {
				if (bindType == 4) {
					if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
						ToastUtil.show(BindMobileActivity.this, R.string.please_input_password);
						return false;
					}else if (passwordEdit.getText().toString().length() < 6 || passwordEdit
							.getText().toString().length() > 16) {
						ToastUtil.show(BindMobileActivity.this, R.string.password_lenght_tip);
						return false;
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Binds a number to an account that has no third-party ids; useras comes from the session
	 * role.
	 */
	private void bindMobileOnly() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", mobile);
		map.put("captcha", captcha);
		map.put("useras", UserSession.getUserRole());

		ApiRequest request = new ApiRequest();
		request.setParams(map);
		request.setResponseClass(ThirdBindMobileFirstResponse.class);
		request.setUrl(ApiConfig.getInstance().bindMobileOnlyUrl);

		TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
			@Override
			public void onComplete(int taskId, KyException ee, Bundle data) {
				dismissThreadDialog();
				if (taskId == 1) {
					ToastUtil.show(BindMobileActivity.this, R.string.bind_success);
					UserSession.setMobile(mobile);
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					handleTaskError(taskId, ee);
				}
			}

		});

		startThread(task);
		trackThread(task);
	}

	@Override
	protected void onRightTextClick() {
		super.onRightTextClick();

		// On valid input the fields are snapshotted first; type 3 then picks the third-party or
		// plain bind and type 4 changes the number. The password is read for every type, but only
		// changeMobile sends it.
		if (validateInput()) {
			mobile = mobileEdit.getText().toString().trim();
			captcha = checkCodeEdit.getText().toString().trim();
			password = passwordEdit.getText().toString();
			
			if (bindType == 3) {//绑定手机
				if (!TextUtils.isEmpty(thirdType) && !TextUtils.isEmpty(thirdId)) {
					bindThirdMobile("");
				} else {
					bindMobileOnly();
				}
			} else if (bindType == 4) {//更换手机
		        changeMobile();
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_get_check_code:
			sendCheckCode();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras there is no type to act on, so the activity closes.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bindType = bundle.getInt("type");
			thirdType = bundle.getString("thirdType");
			thirdId = bundle.getString("thirdId");
			
			if (bindType == 3) {
				// Both types use the same layout; only the title and the right-hand text differ.
				setContentViewWithTitle(R.string.bind_mobile, R.layout.bind_mobile_activity, R.string.common_bind, false, 0);
			}else if (bindType == 4) {
				setContentViewWithTitle(R.string.change_mobile, R.layout.bind_mobile_activity, R.string.common_save, false, 0);
			}
			
			initViews();
		} else
			finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
