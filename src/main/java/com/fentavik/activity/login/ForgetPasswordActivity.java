/*
 * Resets a forgotten password by SMS: the user picks a user type, requests a code for the phone
 * number, then submits the code and a new password. The remaining wait lives in the static
 * countdownSeconds, which startCountdown decrements once per second on a static Handler;
 * startButtonCountdown only reads it each second to relabel the send button. onCreate zeroes it
 * before initViews runs.
 */
package com.fentavik.activity.login;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.utils.TaskUtil;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.UserTypeDialog;
import com.fentavik.utils.InputValidator;

import java.util.HashMap;

public class ForgetPasswordActivity extends SideTransitionBaseActivity implements View.OnClickListener {
	private EditText phoneEdit;
	private EditText checkCodeEdit;
	private EditText passwordEdit;
	private TextView userTypeView;
	
	private UserTypeDialog userTypeDialog;
	
	/**
	 * 0 means no type chosen and blocks both sending and submitting; the dialog's first item sets
	 * 1, any other item sets 2, and the value is sent as useras.
	 */
	private int userType = 0;
	private String[] userTypes = new String[2];
	
	// 倒计时，单位：秒
	public static int countdownSeconds = 0;
	/**
	 * Non-null while a countdown runs; startCountdown only posts when it is null, so repeated
	 * calls do not stack runnables, and it is cleared at zero so a later countdown can start.
	 */
	private static Handler countdownHandler = null;
	
	// Counts countdownSeconds down once per second on a static handler
	public static void startCountdown() {
		// A value of zero or less starts nothing.
		if(countdownSeconds > 0) {
			if (countdownHandler == null) {
				countdownHandler = new Handler();
				countdownHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Trace: from 60 the first tick after 1 s gives 59 and reschedules; the
						// tick that reaches 0 stops and clears the handler.
						countdownSeconds--;
						
						if(countdownSeconds > 0) {
							countdownHandler.postDelayed(this, 1000);
						}else {
							countdownHandler = null;
						}
					}
				}, 1000);
			}
		}
	}
	
	/**
	 * Locks the button until the request ends: on failure it is clickable again, on success it
	 * stays locked until the countdown reaches zero. serviceType is fixed to "2" here.
	 */
	private void sendSmsCode(View view) {
		final Button button = (Button)view;
		button.setClickable(false);
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phoneEdit.getText().toString().trim());
		map.put("serviceType", "2");
		map.put("useras", String.valueOf(userType));

		ApiRequest request = new ApiRequest();
		request.setParams(map);
		request.setResponseClass(BaseResponse.class);
		request.setUrl(ApiConfig.getInstance().sendCodeUrl);

		TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
			@Override
			public void onComplete(int taskId, KyException e, Bundle data) {
				if (taskId == 1) {
					// The seconds must be set before startCountdown, which does nothing at zero.
					countdownSeconds = 60;
					startCountdown();
					startButtonCountdown(button);
				} else {
					button.setClickable(true);
					handleTaskError(taskId, e);
				}
			}
		});
		
		trackThread(task);
	}
	
	
	/**
	 * Sets the first label at once, then relabels every second from the shared countdownSeconds;
	 * once it reads zero or less it restores the request text and makes the button clickable.
	 */
	private void startButtonCountdown(final Button button) {
		button.setText(String.format(getString(R.string.timer_count), "" + countdownSeconds));
		button.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (countdownSeconds > 0) {
					button.postDelayed(this, 1000);
					button.setText(String.format(getString(R.string.timer_count), "" + countdownSeconds));
				} else {
					button.setText(R.string.timer_request_code);
					button.setClickable(true);
				}
			}
		}, 1000);
	}
	
	private void initViews() {
		phoneEdit = (EditText) findViewById(R.id.et_forget_phone);
		checkCodeEdit = (EditText) findViewById(R.id.et_forget_check_code);
		passwordEdit = (EditText) findViewById(R.id.et_forget_password);
		userTypeView = (TextView) findViewById(R.id.tv_user_type);
		userTypes = getResources().getStringArray(R.array.user_type_array);
		
		//显示剩余的倒计时，继续倒计时
		if(countdownSeconds > 0) {
			Button button = (Button) findViewById(R.id.bt_forget_send_sms);
			button.setClickable(false);
			startButtonCountdown(button);
		}

		userTypeView.setOnClickListener(this);
		findViewById(R.id.bt_forget_send_sms).setOnClickListener(this);
		findViewById(R.id.bt_forget_submit).setOnClickListener(this);
	}
	
	private void showUserTypeDialog() {
		if (userTypeDialog == null) {
			userTypeDialog = new UserTypeDialog(this);
			userTypeDialog.setTitle(getString(R.string.user_type));
			userTypeDialog.setItems(userTypes);
			userTypeDialog.setOnChoiceListener(new UserTypeDialog.OnChoiceListener() {
				@Override
				public void onChoice(int which, String word) {
					// Both branches set the same text and colour; only the stored type differs.
					if(which == 0) {
						userTypeView.setText(word);
						userTypeView.setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.domain_word_color));
						userType = 1;
					}
					else {
						userTypeView.setText(word);
						userTypeView.setTextColor(ContextCompat.getColor(ForgetPasswordActivity.this, R.color.domain_word_color));
						userType = 2;
					}
				}
			});
		}

		userTypeDialog.show();
	}

	/**
	 * Phone and code are sent trimmed, the new password untrimmed.
	 */
	private void submitPasswordReset() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("mobile", phoneEdit.getText().toString().trim());
		map.put("captcha", checkCodeEdit.getText().toString().trim());
		map.put("newPwd", passwordEdit.getText().toString());
		map.put("useras", String.valueOf(userType));

		ApiRequest request = new ApiRequest();
		request.setParams(map);
		request.setResponseClass(BaseResponse.class);
		request.setUrl(ApiConfig.getInstance().resetPasswordUrl);

		TaskUtil.TaskThread task = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
			@Override
			public void onComplete(int taskId, KyException e, Bundle data) {
				dismissThreadDialog();
				if (taskId == 1) {
					ToastUtil.show(ForgetPasswordActivity.this, getString(R.string.modify_successfully));
					finish();
				} else {
					handleTaskError(taskId, e);
				}
			}

		});

		startThread(task);
		trackThread(task);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_user_type:
				showUserTypeDialog();
				break;
			case R.id.bt_forget_send_sms:
				if(userType == 0) {
					ToastUtil.show(this, R.string.user_type_tip);
					break;
				}
				
				if (InputValidator.isValidMobile(phoneEdit.getText().toString().trim())){
					sendSmsCode(view);
				}
				
				break;
			case R.id.bt_forget_submit:
				// Submission checks, in order: type chosen, valid phone, non-empty code, password
				// 6 to 16 characters, and password different from the trimmed phone; return and
				// break end the handler the same way here.
				if(userType == 0) {
					ToastUtil.show(this, R.string.user_type_tip);
					break;
				}
				
				if (InputValidator.isValidMobile(phoneEdit.getText().toString().trim())) {
					if (checkCodeEdit.getText().toString().trim().length() == 0) {
						ToastUtil.show(this, getString(R.string.please_input_check_code));
						return;
					}
					
					if (passwordEdit.getText().toString().length() < 6 ||  passwordEdit.getText().toString().length() > 16) {
						ToastUtil.show(this, getString(R.string.psw_lenght));
						return;
					}

					if (passwordEdit.getText().toString().equals(phoneEdit.getText().toString().trim())) {
						ToastUtil.show(this, R.string.psw_equal);
						return;
					}

					submitPasswordReset();
				}
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitleWithBack(getString(R.string.forget_password), R.layout.forget_password_activity, true, R.id.topic_view);
		
		// Starts each new screen with no countdown, so initViews does not lock the send button.
		countdownSeconds = 0;
		
		initViews();
	}
}
