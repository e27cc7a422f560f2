/*
 * Runs the login screen's account-and-password login and its QQ, WeChat and Weibo logins, all of
 * which end in the same server login request. Third-party callbacks post their outcome to a
 * Handler, which calls login() with the platform name and id. A successful server login is stored
 * in UserSession, then loadNimToken() fetches a NetEase IM token and loginNim() signs in to the IM
 * service. The activity finishes on IM login success, or when the bind-mobile or register screen
 * it opened returns RESULT_OK. Each failure path clears the stored session login info or shows a
 * toast.
 */
package com.fentavik.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.velmetia.middleplugin.task.GetNimUserResponse;
import com.velmetia.middleplugin.utils.AccountManager;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.dialog.UserTypeDialog;
import com.fentavik.utils.InputValidator;
import com.fentavik.utils.LogUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;

public class LoginActivity extends SideTransitionBaseActivity implements OnClickListener {
	private String tag = LoginActivity.class.getSimpleName();

	private TextView userTypeView;

	private EditText userIdInput;

	private EditText passwordInput;

	private TextView loginButton;

	private ImageView qqIcon;

	private ImageView weixinIcon;

	private ImageView weiboIcon;

    private TextView registerView;

	/**
	 * Filled by validateInput() with the trimmed account text; login() sends it, and its callback
	 * saves it as the last account when it is not empty.
	 */
	private String userName;

	/**
	 * The value sent as "useras": 1 or 2 once initViews() has run, matching index 0 or 1 of
	 * userTypes.
	 */
	private int userType = 0;

	private UserTypeDialog userTypeDialog;

	/**
	 * Replaced in onCreate() by the resource array before initViews(), which indexes into it.
	 */
	private String[] userTypes = new String[2];

	/**
	 * Created with the no-argument constructor on the thread that builds the activity, so
	 * third-party results sent through it are handled on that looper. Code 0 carries the platform
	 * name, id and user name into login(), code 1 shows the failure toast and code 2 the cancel
	 * toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bundle data = msg.getData();
				login(data.getString("thirdType"), data.getString("userId"), data.getString("thirdName"));
				break;
			case 1:
				ToastUtil.show(LoginActivity.this, getString(R.string.auh_login_fail));
				break;
			case 2:
				ToastUtil.show(LoginActivity.this, getString(R.string.cancel_login));
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitleWithBack("", R.layout.login_activity, false, 0);
        // Must come before initViews(), which reads userTypes[0] or userTypes[storedType - 1].
        userTypes = getResources().getStringArray(R.array.user_type_array);
        initViews();
	}

	/**
	 * 获取网易云信 Token，成功后登录云信
	 */
	private void loadNimToken() {
		// The request carries no parameters of its own.
		HashMap<String, String> params = new HashMap<String, String>();
		ApiRequest request = new ApiRequest();
		request.setParams(params);
		request.setResponseClass(GetNimUserResponse.class);
		request.setUrl(ApiConfig.getInstance().nimUserUrl);
        Thread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int action, KyException e, Bundle out) {
                dismissThreadDialog();
                // Action 1 marks success; any other action clears the login info that login()
                // stored, so no partial session remains.
                if (action == 1) {
                    GetNimUserResponse r = (GetNimUserResponse) request.getResponse();
                    if (r != null && r.data != null && !TextUtils.isEmpty(r.data.token)) {
                        // Writes the token into the login info that login() stored before calling
                        // this method, then passes that same object on to loginNim().
                        UserSession.getLoginInfo().token = r.data.token;
                        loginNim(UserSession.getLoginInfo());
                    } else {
                        UserSession.setLoginInfo((LoginResponse.LoginInfo)null);
                        ToastUtil.show(LoginActivity.this, "获取网易云Token失败");
                    }
                } else {
                    UserSession.setLoginInfo((LoginResponse.LoginInfo)null);
                    handleTaskError(action, e);
                }
            }
        });
        trackThread(thread);
	}

	private void loginWithWeixin() {
		ShareSDK.getPlatform(Wechat.NAME);

		new ThirdPartyLoginListener(getApplicationContext(), Wechat.NAME) {

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
                // WeChat identifies the user by the "unionid" entry of the platform's stored data,
                // not by getUserId() as QQ and Weibo do. An empty id sends nothing, so no toast
                // appears.
                if (plat != null && plat.getDb() != null) {
                    String userId = plat.getDb().get("unionid");
                    String thirdName = plat.getDb().getUserName();
                    if (!TextUtils.isEmpty(userId)) {
                        sendThirdResult(0, "weixin", userId, thirdName);
                    }
                }
			}

			@Override
			public void onError(Platform plat, int action, Throwable arg2) {
				// Posts the failure first, then calls removeAccount(true) on the platform.
				sendThirdResult(1, "weixin", "", "");
                plat.removeAccount(true);
			}

			@Override
			public void onCancel(Platform plat, int arg1) {
				sendThirdResult(2, "weixin", "", "");
                plat.removeAccount(true);
			}

		};

	}

	private void loginWithWeibo() {
		ShareSDK.getPlatform(SinaWeibo.NAME);

		new ThirdPartyLoginListener(getApplicationContext(), SinaWeibo.NAME) {
			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> hashMap) {
                if (platform != null && platform.getDb() != null) {
                    String userId = platform.getDb().getUserId();
                    String thirdName = platform.getDb().getUserName();
                    if (!TextUtils.isEmpty(userId)) {
                        sendThirdResult(0, "weibo", userId, thirdName);
                    }
                }
			}

			@Override
			public void onError(Platform plat, int action, Throwable arg2) {
				sendThirdResult(1, "weibo", "", "");
                plat.removeAccount(true);
			}

			@Override
			public void onCancel(Platform plat, int arg1) {
				sendThirdResult(2, "weibo", "", "");
                plat.removeAccount(true);
			}

		};
	}

	/**
	 * Type 0 packs the id, platform name and user name into a Bundle for the handler's call to
	 * login(). Types 1 and 2 send only the message code.
	 */
	private void sendThirdResult(int type, String thirdType, String userId, String thirdName) {
		switch (type) {
		case 0:
			Message message = handler.obtainMessage();
			message.what = 0;
			Bundle b = new Bundle();
			b.putString("userId", userId);
			b.putString("thirdType", thirdType);
			b.putString("thirdName", thirdName);
			message.setData(b);
			handler.sendMessage(message);
			break;
		case 1:
			Message msg = handler.obtainMessage();
			msg.what = 1;
			handler.sendMessage(msg);
			break;
		case 2:
			Message ms = handler.obtainMessage();
			ms.what = 2;
			handler.sendMessage(ms);
		default:
			break;
		}
	}

	private void loginNim(final LoginResponse.LoginInfo loginInfo) {

		// Builds the IM credentials from the server user id and the token fetched by
		// loadNimToken().
		LoginInfo info = new LoginInfo(loginInfo.userId, loginInfo.token);

		RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {

			@Override
			public void onSuccess(LoginInfo param) {
				loginSuccess(param);
			}

			@Override
			public void onFailed(int code) {
				// 登录失败
				LogUtil.log(tag, "网易云账号登录失败");
				// As with a failed token fetch, no half-finished login stays stored.
				UserSession.setLoginInfo(null);
				ToastUtil.show(LoginActivity.this, "网易云账号登录失败");
			}

			@Override
			public void onException(Throwable exception) {
				// Exceptions take the same path as a failed login, with code -1.
				onFailed(-1);
			}

			private void loginSuccess(LoginInfo param) {
				LogUtil.log(tag, "网易云账号登录成功");
				// Saves the account, broadcasts "action.login.success", returns RESULT_OK to the
				// caller and closes this screen.
				AccountManager.saveAccount(loginInfo);
				// 登录成功。
				Intent intent = new Intent("action.login.success");
				sendBroadcast(intent);
				setResult(RESULT_OK);
				finish();
			}
		};
		NimUIKit.login(info, callback); // 登录 NIM 服务器
	}

	private void openBindMobile(String thirdType, String thirdId) {
		Intent intent = new Intent();
		// Type 3 is the only extra always sent. The platform extras are added only when both the
		// platform name and the id are non-empty, so the account-and-password path opens the
		// screen without them.
		intent.putExtra("type", 3);
		if (!TextUtils.isEmpty(thirdType) && !TextUtils.isEmpty(thirdId)) {
			intent.putExtra("thirdType", thirdType);
			intent.putExtra("thirdId", thirdId);
		}
		intent.setClass(this, BindMobileActivity.class);
		// Request code 1 is the code that onActivityResult() treats as a bind result.
		startActivityForResult(intent, 1);
	}

	/**
	 * 账号密码登录或第三方登录
	 * @param thirdType 第三方平台名称
	 */
	private void login(final String thirdType, final String thirdId, String thirdName) {
		HashMap<String, String> params = new HashMap<String, String>();

		// Both the platform name and the id must be non-empty for a third-party login. Otherwise
		// the request uses the user name from validateInput(), the raw password text and userType;
		// for example, onClick passes three empty strings and so takes the password branch.
		if (!TextUtils.isEmpty(thirdType) && !TextUtils.isEmpty(thirdId)) {
			params.put("third", thirdType);
			params.put("thirdId", thirdId);
			params.put("thirdName", thirdName);
		} else {
			params.put("userName", userName);
			params.put("password", passwordInput.getText().toString());
			params.put("useras", String.valueOf(userType));
		}

		ApiRequest request = new ApiRequest();
		request.setParams(params);
		request.setResponseClass(LoginResponse.class);
		request.setUrl(ApiConfig.getInstance().loginUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int action, KyException e, Bundle out) {
                // Runs before the result is checked, so the platform values passed in are saved on
                // every outcome, including the empty ones from a password login.
                AppPrefs.saveThirdId(thirdId);
                AppPrefs.saveThirdType(thirdType);
                if (action == 1) {
                    if (!TextUtils.isEmpty(userName)) {
                        // 最近一次登录的账号
                        AppPrefs.saveLastAccountPhone(userName);
                    }
                    AppPrefs.saveUserType(userType);
                    LoginResponse r = (LoginResponse) request.getResponse();
                    // The login info is stored before loadNimToken() runs, because that method
                    // writes the token into UserSession.getLoginInfo(). The progress dialog stays
                    // open on this path and is dismissed in loadNimToken()'s callback.
                    if (r != null && r.data != null){
                        if ("nxjssc".equals("ketao") && TextUtils.isEmpty(r.data.mobile)) {
                            openBindMobile(thirdType, thirdId);
                        } else {
                            UserSession.setLoginInfo(r.data);
                            loadNimToken();
                        }
                    } else {
                        dismissThreadDialog();
                        ToastUtil.show(LoginActivity.this, "登录失败");
                    }
                } else {
                    dismissThreadDialog();
                    // 此处添加绑定功能
                    if(action == -14){
                        // Action -14 opens the bind-mobile screen instead of showing an error.
                        openBindMobile(thirdType, thirdId);
                    } else {
                        handleTaskError(action, e);
                    }
                }
            }
        });
        // Started and then tracked.
        startThread(thread);
        trackThread(thread);
	}


	private void initViews() {
        // 按渠道显示第三方登录入口
        if ("nxjssc".equals("keyi") && "lgttc".equals(UserSession.getChannelId())){
            // Fixed flavor strings, and in some branches the session channel id, decide which
            // third-party entries show. The Weibo icon is only made visible in the final branch.
            findViewById(R.id.third_login).setVisibility(View.GONE);
            findViewById(R.id.iv_login_weixin).setVisibility(View.GONE);
            findViewById(R.id.iv_login_qq).setVisibility(View.GONE);
            findViewById(R.id.iv_login_weibo).setVisibility(View.GONE);
        } else if("nxjssc".equals("nxjssc") || "nxjssc".equals("tjkjcg") ||
                "nxjssc".equals("longyan") || "nxjssc".equals("yichun") ||
                "nxjssc".equals("daqing")){
            findViewById(R.id.third_login).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_login_weixin).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_login_qq).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_login_weibo).setVisibility(View.GONE);
        } else if ("nxjssc".equals("ketao")) {
            findViewById(R.id.iv_login_qq).setVisibility(View.GONE);
            findViewById(R.id.iv_login_weibo).setVisibility(View.GONE);
            if (!"daqing".equals(UserSession.getChannelId())) {
                findViewById(R.id.iv_login_weixin).setVisibility(View.VISIBLE);
                findViewById(R.id.third_login).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_login_weixin).setVisibility(View.GONE);
                findViewById(R.id.third_login).setVisibility(View.GONE);
            }
        }else {
            findViewById(R.id.iv_login_qq).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_login_weibo).setVisibility(View.VISIBLE);
        }

		userTypeView = (TextView) findViewById(R.id.tv_login_user_type);
		userTypeView.setOnClickListener(this);
		// A stored type of 0 means none was saved. It becomes 1 with the first label; otherwise
		// the stored value is shifted down by one to pick the label, for example stored 2 shows
		// userTypes[1].
		userType = AppPrefs.getUserType();
		if(userType == 0){
			userType = 1;
			userTypeView.setText(userTypes[0]);
			userTypeView.setTextColor(ContextCompat.getColor(this, R.color.domain_word_color));
		}else{
			userTypeView.setText(userTypes[AppPrefs.getUserType()-1]);
			userTypeView.setTextColor(ContextCompat.getColor(this, R.color.domain_word_color));
		}

		userIdInput = (EditText) findViewById(R.id.et_login_user_id);
		passwordInput = (EditText) findViewById(R.id.et_login_password);
		loginButton = (TextView) findViewById(R.id.tv_login_btn);
		loginButton.setOnClickListener(this);

		qqIcon = (ImageView) findViewById(R.id.iv_login_qq);
		weixinIcon = (ImageView) findViewById(R.id.iv_login_weixin);
		weiboIcon = (ImageView) findViewById(R.id.iv_login_weibo);

		registerView = (TextView) findViewById(R.id.tv_login_register_btn);
		registerView.setOnClickListener(this);

		// Prefills the last account that logged in and moves focus to the password.
		String lastPhoneNumber = AppPrefs.getLastAccountPhone();
		if (!TextUtils.isEmpty(lastPhoneNumber)) {
			userIdInput.setText(lastPhoneNumber);
			passwordInput.requestFocus();
		}

		findViewById(R.id.tv_login_forget_password).setOnClickListener(this);
		qqIcon.setOnClickListener(this);
		weixinIcon.setOnClickListener(this);
		weiboIcon.setOnClickListener(this);
	}

	private void openRegister() {
		Intent intent = new Intent(this, RegistActivity.class);
		startActivityForResult(intent, 1546);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK from the bind screen (request 1) or the register screen (request 1546) closes
		// login too.
		if (resultCode == RESULT_OK && requestCode == 1) {
			finish();
		} else if (resultCode == RESULT_OK && requestCode == 1546){
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login_user_type:
			showUserTypeDialog();
			break;
		case R.id.tv_login_btn:
			// Validation also fills userName, which login() reads.
			if (validateInput()) {
				login("", "", "");
			}
			break;
		case R.id.tv_login_register_btn:
			openRegister();
			break;
		case R.id.tv_login_forget_password:
			Intent intent = new Intent(this, ForgetPasswordActivity.class);
			startActivity(intent);
			break;
		// The QQ icon runs qqLogin(), which starts the QQ login.
		case R.id.iv_login_qq:
			qqLogin();
			break;
		case R.id.iv_login_weixin:
			loginWithWeixin();
			break;
		case R.id.iv_login_weibo:
			this.loginWithWeibo();
			break;
		}
	}


	private void showUserTypeDialog() {
		if (userTypeDialog == null) {
			userTypeDialog = new UserTypeDialog(this);
			userTypeDialog.setTitle(getString(R.string.user_type));
			userTypeDialog.setItems(userTypes);
			userTypeDialog.setOnChoiceListener(new UserTypeDialog.OnChoiceListener() {
				// Index 0 maps to type 1 and any other index to type 2. The dialog is built once
				// and reused on later taps.
				@Override
				public void onChoice(int which, String content) {
					if(which == 0){
						userTypeView.setText(content);
						userTypeView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.domain_word_color));
						userType = 1;
					}else{
						userTypeView.setText(content);
						userTypeView.setTextColor(ContextCompat.getColor(LoginActivity.this, R.color.domain_word_color));
						userType = 2;
					}
				}
			});
		}

		userTypeDialog.show();
	}

	/**
	 * 进行表单的验证
	 * @return
	 */
	private boolean validateInput() {
		boolean result = true;
		// The account is trimmed but the password is not, so spaces count toward its length.
		userName = userIdInput.getText().toString().trim();
		String password = passwordInput.getText().toString();
		// A type of 0 is rejected, although initViews() and the dialog only ever set 1 or
		// 2.
		if(userType == 0){
			ToastUtil.show(this, R.string.user_type_tip);
			return false;
		}
		result = InputValidator.checkAccount(userName);
		if(!result){
			return false;
		}
		// Length is checked from 6 to 16 characters inclusive: 5 characters are rejected and 16
		// are accepted.
		if (TextUtils.isEmpty(password)) {
			ToastUtil.show(this, R.string.please_input_password);
			return false;
		}
		else{
			if(password.length() < 6 || password.length() > 16){
				ToastUtil.show(this, R.string.password_lenght_tip);
				return false;
			}
		}

		return result;
	}


    public void qqLogin() {
        ShareSDK.getPlatform(QQ.NAME);

        // Follows the Weibo flow: getUserId() is the id, and error or cancel posts codes 1 or 2
        // and then removes the platform account.
        new ThirdPartyLoginListener(getApplicationContext(), QQ.NAME) {
            @Override
            public void onComplete(Platform plat, int action, HashMap<String, Object> hashMap) {
                if (plat != null && plat.getDb() != null) {
                    String userId = plat.getDb().getUserId();
                    String thirdName = plat.getDb().getUserName();
                    if (!TextUtils.isEmpty(userId)) {
                        sendThirdResult(0, "qq", userId, thirdName);
                    }
                }
            }

            @Override
            public void onError(Platform plat, int action, Throwable arg2) {
                sendThirdResult(1, "qq", "", "");
                plat.removeAccount(true);
            }

            @Override
            public void onCancel(Platform plat, int arg1) {
                sendThirdResult(2, "qq", "", "");
                plat.removeAccount(true);
            }
        };

    }

}
