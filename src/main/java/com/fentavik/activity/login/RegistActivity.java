/*
 * Drives sign-up for a mobile-number account of one of two user types, from form entry through
 * automatic login. A type chosen in the dialog sets userType, which shows or hides the company
 * fields and is sent with both requests. The send-SMS button requests a code and starts a
 * 60-second countdown kept in a static counter. The register button runs checkInput, then
 * submitRegister; on success that chain calls fetchNimUser for an IM token, loginNim with it, and
 * finally finishToMain, which stores the credentials and opens MainActivity.
 */
package com.fentavik.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velmetia.middleplugin.task.GetNimUserResponse;
import com.velmetia.middleplugin.utils.AccountManager;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.protocol.data.BaseResponse;
import com.ky.syntask.protocol.data.LoginResponse;
import com.ky.syntask.utils.AppPrefs;
import com.ky.syntask.utils.NetworkUtil;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.MainActivity;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.WebViewActivity;
import com.fentavik.dialog.UserTypeDialog;
import com.fentavik.utils.ClickUtil;
import com.fentavik.utils.InputValidator;
import com.fentavik.utils.LogUtil;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.LoginInfo;

import java.util.HashMap;

/**
 * 企业/科技经理人注册登录页
 */
public class RegistActivity extends SideTransitionBaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText checkCodeEdit;
    private EditText passwordEdit;
    private EditText contactNameEdit;
    private EditText unitNameEdit;
    private Button sendSmsButton;
    private Button registButton;
    /**
     * Static, so the value outlives this activity instance; initViews reads it to resume the
     * locked state of a recreated screen, and onDestroy resets it to 0.
     */
    public static int countdownSeconds = 0; //验证码发送限制

    private String logTag = RegistActivity.class.getSimpleName();

    private String password;
    private String phoneNumber;

    /**
     * Stays 0 until a dialog choice is made; onClick and checkInput refuse to send the code or
     * register while it is 0.
     */
    private int userType = 0;  // 1 科技服务经理人; 2 企业
    private TextView userTypeView;
    private UserTypeDialog userTypeDialog;
    /**
     * Replaced by the string-array resource in initViews; the dialog maps its index 0 to type 1
     * and any other index to type 2.
     */
    private String[] userTypeArray = new String[2];
    private LinearLayout moreLayout;
    private TextView memberAgreementView;
    private TextView serviceAgreementView;

    /**
     * Re-reads the phone and password fields (trimmed) rather than using the fields of the same
     * name, so it saves what is on screen when login finishes.
     */
    private void finishToMain() {
        phoneNumber = phoneEdit.getText().toString().trim();
        password = passwordEdit.getText().toString().trim();
        AppPrefs.saveUserType(userType);
        AppPrefs.saveUserName(phoneNumber);
        AppPrefs.savePassword(password);

        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Makes two spans of the agreement sentence tappable, each opening its page through
     * openWebPage after a fast-click check.
     */
    private void setupMemberAgreement() {
        String text = getResources().getString(R.string.agree_member_protocol_of_keyi);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        // The resource text must contain "《" with at least six characters from it, or setSpan
        // rejects the range; e.g. "《" at index 10 gives a link over indices 10 to 15.
        int startIndex = text.indexOf("《");
        ssb.setSpan(new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                if(!ClickUtil.isFastClick()) {
                    openWebPage("https://www.portal.example/weixin/act/serviceagree.aspx", getResources().getString(R.string.protocol_member));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.theme_color));
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex+6, 0);
        // lastIndexOf finds the second bracketed title; the span covers eight characters from it,
        // so the text needs that many after it.
        int endIndex = text.lastIndexOf("《");
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if(!ClickUtil.isFastClick()) {
                    openWebPage("https://www.portal.example/app/privacy/detail.aspx", "隐私保护声明");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.theme_color));
                ds.setUnderlineText(false);
            }
        }, endIndex, endIndex+8, 0);
        // LinkMovementMethod is what delivers taps to ClickableSpan, and the transparent highlight
        // stops the pressed link from being shaded.
        memberAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        memberAgreementView.setHighlightColor(getResources().getColor( R.color.transparent ));
        memberAgreementView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Same span setup as the member agreement but with a single nine-character link starting at
     * the first "《".
     */
    private void setupServiceAgreement() {
        String text = getResources().getString(R.string.agree_protocol_of_keyi);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(text);
        int startIndex = text.indexOf("《");
        ssb.setSpan(new ClickableSpan(){

            @Override
            public void onClick(View widget) {
                if(!ClickUtil.isFastClick()) {
                    openWebPage("", getResources().getString(R.string.protocol_service));
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.theme_color));
                ds.setUnderlineText(false);
            }
        }, startIndex, startIndex+9, 0);
        serviceAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        serviceAgreementView.setHighlightColor(getResources().getColor( R.color.transparent ));
        serviceAgreementView.setText(ssb, TextView.BufferType.SPANNABLE);
    }

    /**
     * Binds the views and listeners, then restores the SMS button if a countdown from an earlier
     * instance is still above zero.
     */
    private void initViews() {
        moreLayout = (LinearLayout) findViewById(R.id.ll_regist_more);
        registButton = (Button) findViewById(R.id.bt_regist);
        userTypeView = (TextView)findViewById(R.id.tv_user_type);
        userTypeView.setOnClickListener(this);
        userTypeArray = getResources().getStringArray(R.array.user_type_array);
        unitNameEdit = (EditText)findViewById(R.id.et_regist_company);
        contactNameEdit = (EditText)findViewById(R.id.et_regist_contact);
        phoneEdit = (EditText) findViewById(R.id.et_regist_phone);
        checkCodeEdit = (EditText) findViewById(R.id.et_regist_check_code);
        passwordEdit = (EditText) findViewById(R.id.et_regist_password);
        sendSmsButton = (Button) findViewById(R.id.bt_send_sms);
        memberAgreementView = (TextView) findViewById(R.id.tv_regist_agreement);
        serviceAgreementView = (TextView) findViewById(R.id.tv_service_agreement);
        setupMemberAgreement();
        setupServiceAgreement();
        if("tenanta".equals("vendor") || "tenanta".equals("tenantb"))
            findViewById(R.id.ll_service_agreement).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.ll_service_agreement).setVisibility(View.GONE);
        sendSmsButton.setOnClickListener(this);
        registButton.setOnClickListener(this);
        sendSmsButton.setClickable(true);
        // Company fields stay hidden until type 2 is chosen in the dialog.
        if(userType == 0)  // 请选择注册类型
            moreLayout.setVisibility(View.GONE);
        // The button stays locked and shows the remaining seconds while the shared counter is
        // positive.
        if (countdownSeconds > 0) {
            sendSmsButton.setClickable(false);
            sendSmsButton.setText(String.format(getString(R.string.timer_count), "" + countdownSeconds));
            sendSmsButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This runnable only reads the counter; the decrement is done by the runnable
                    // started in sendSmsCode, and this one re-polls every second until it sees
                    // zero.
                    if (countdownSeconds > 0) {
                        sendSmsButton.postDelayed(this, 1000);
                        sendSmsButton.setText(String.format(getString(R.string.timer_count), "" + countdownSeconds));
                        sendSmsButton.setClickable(false);
                    } else {
                        sendSmsButton.setText(getString(R.string.timer_request_code));
                        // Re-enables only for more than 10 characters, e.g. an 11-digit mobile
                        // number.
                        if (phoneEdit.getEditableText().length() > 10) {
                            sendSmsButton.setClickable(true);
                        }
                    }
                }
            }, 1000);
        }
    }

    /**
     * Checks the number, locks the button, posts the code request with the user type, and on
     * success starts a one-second tick that counts down from 60 on the same button.
     */
    private void sendSmsCode(View view) {
        final Button button = (Button) view;
        String phone = phoneEdit.getText().toString().trim();
        if (InputValidator.isValidMobile(phone)) {
            LogUtil.log(logTag, "postSendSms");
            // Locked before the request so repeated taps cannot send several codes; the failure
            // branch unlocks it.
            button.setClickable(false);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("mobile", phoneEdit.getText().toString().trim());
            params.put("serviceType", "1"); // 服务类型 1--注册
            params.put("useras", String.valueOf(userType));  // 1 科技服务经理人; 2 企业

            ApiRequest apiRequest = new ApiRequest();
            apiRequest.setParams(params);
            apiRequest.setResponseClass(BaseResponse.class);
            apiRequest.setUrl(ApiConfig.getInstance().sendSmsUrl);
            TaskUtil.TaskThread thread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
                @Override
                public void onComplete(int status, KyException exception, Bundle results) {
                    dismissThreadDialog();
                    if (status == 1) {
                        // Trace: set to 60 and shown at once; each tick one second later
                        // decrements (59, 58 …), and after 60 ticks it reaches 0 and the request
                        // label returns.
                        countdownSeconds = 60;
                        button.setText(String.format(getString(R.string.timer_count), "" + countdownSeconds));
                        button.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The decrement comes before the test, so the tick that brings it
                                // to 0 restores the label instead of showing 0.
                                countdownSeconds--;
                                if (countdownSeconds > 0) {
                                    button.postDelayed(this, 1000);
                                    button.setText(String.format(getString(R.string.timer_count), "" + countdownSeconds));
                                } else {
                                    button.setText(getString(R.string.timer_request_code));
                                    // Same rule as in initViews: the button re-enables only when
                                    // the phone field holds more than 10 characters.
                                    if (phoneEdit.getEditableText().length() > 10) {
                                        button.setClickable(true);
                                    }
                                }
                            }
                        }, 1000);
                    } else {
                        // On any status other than 1 the button is freed and the counter cleared,
                        // so a recreated screen does not show a countdown.
                        button.setClickable(true);
                        countdownSeconds = 0;
                        handleTaskError(status, exception);
                    }
                }
            });
            // The thread is started and then registered with the base class via trackThread.
            startThread(thread);
            trackThread(thread);
        }
    }

    /**
     * @param user Nim用户登录所需参数，包括账号和token
     */
    private void loginNim(LoginResponse.LoginInfo user) {
        // Logs into the IM service with the account id and token from the registration response;
        // only success continues to the main screen.
        NimUIKit.login(new LoginInfo(user.userId, user.token), new RequestCallback<LoginInfo>() {
            // Not an interface method; onSuccess forwards to it. It saves the account, broadcasts
            // "action.login.success", sets RESULT_OK for the caller, and hands off to
            // finishToMain.
            public void handleLoginSuccess(LoginInfo param) {
                LogUtil.log(logTag, "网易云账号登录成功");
                AccountManager.saveAccount(user);

                Intent intent = new Intent("action.login.success");
                sendBroadcast(intent);

                setResult(RESULT_OK);
                finishToMain();
                finish();
            }

            @Override
            public void onFailed(int code) {
                LogUtil.log(logTag, "网易云账号登录失败");
                // No half-finished login stays stored.
                UserSession.setLoginInfo(null);
                ToastUtil.show(RegistActivity.this, "网易云账号登录失败");
            }

            // Exceptions are treated as a failure with code -1, so the session is cleared the same
            // way.
            @Override
            public void onException(Throwable e) {
                onFailed(-1);
            }

            @Override
            public void onSuccess(LoginInfo param) {
                handleLoginSuccess(param);
            }
        });
    }

    /**
     * With no network it only shows a toast; otherwise the URL and title go to WebViewActivity
     * under the extras keys "com.fentavik.string" and "title".
     */
    private void openWebPage(String url, String title) {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            ToastUtil.show(this, getString(R.string.exception_net_error));
        } else {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("com.fentavik.string", url);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }

    /**
     * The dialog is built once and reused, so its items and listener are set only on the first
     * call.
     */
    private void showUserTypeDialog() {
        if(userTypeDialog == null) {
            userTypeDialog = new UserTypeDialog(this);
            userTypeDialog.setTitle(getString(R.string.user_type));
            userTypeDialog.setItems(userTypeArray);
            userTypeDialog.setOnChoiceListener(new UserTypeDialog.OnChoiceListener() {
                @Override
                public void onChoice(int index, String name) {
                    // Index 0 maps to type 1 and hides the company fields; any other index maps to
                    // type 2 and shows them.
                    if (index == 0) {
                        userType = 1;
                        userTypeView.setText(name);
                        userTypeView.setTextColor(ContextCompat.getColor(RegistActivity.this, R.color.domain_word_color));
                        moreLayout.setVisibility(View.GONE);
                    } else {
                        userTypeView.setText(name);
                        userType = 2;
                        userTypeView.setTextColor(ContextCompat.getColor(RegistActivity.this, R.color.domain_word_color));
                        moreLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        userTypeDialog.show();
    }

    /**
     * 注册
     */
    private void submitRegister() {
        // Called only after checkInput passes; on status 1 it stores the returned login data in
        // UserSession and continues with fetchNimUser.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", phoneEdit.getText().toString().trim());  // 手机号(作为登录用户名)
        params.put("captcha",checkCodeEdit.getText().toString().trim()); // 验证码
        // The password is sent as typed, without trim, matching checkInput, which measures its
        // untrimmed length.
        params.put("password", passwordEdit.getText().toString());
        // Company name and contact are sent only for type 2.
        if(2 == userType) {
            params.put("unit", unitNameEdit.getText().toString().trim()); // 企业时提交
            params.put("contactName", contactNameEdit.getText().toString().trim()); // 企业联系人
        }
        params.put("useras", String.valueOf(userType));  // 1 科技服务经理人; 2 企业

        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setParams(params);
        apiRequest.setResponseClass(LoginResponse.class);
        apiRequest.setUrl(ApiConfig.getInstance().registerUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int status, KyException exception, Bundle results) {
                dismissThreadDialog();
                if (status == 1) {
                    LoginResponse response = (LoginResponse) apiRequest.getResponse();
                    ToastUtil.show(RegistActivity.this, getString(R.string.register_succefully));
                    // A success toast is shown even when the body holds no data, but the login
                    // chain continues only when data is present.
                    if (response != null && response.data != null) {
                        UserSession.setLoginInfo(response.data);
                        fetchNimUser();
                    }
                } else {
                    handleTaskError(status, exception);
                }
            }
        });
        startThread(thread);
        trackThread(thread);
    }

    /**
     * Returns true only when every rule for the chosen type holds; each failure shows one toast,
     * checked in the order below.
     */
    private boolean checkInput() {
        boolean flag = false;
        String phone = phoneEdit.getText().toString().trim();
        String pwd = passwordEdit.getText().toString();
        if (userType == 0) {
            ToastUtil.show(this, R.string.user_type_tip);
        } else {
            if (!InputValidator.isValidMobile(phone)) {
                // An invalid number returns false here without a toast from this method.
                return flag;
            }
            if(TextUtils.isEmpty(checkCodeEdit.getText().toString())) {
                ToastUtil.show(this, R.string.please_input_check_code);
            } else if (TextUtils.isEmpty(pwd)) {
                ToastUtil.show(this, R.string.please_input_password);
            } else if (pwd.length() < 6 || pwd.length() > 16) {
                ToastUtil.show(this, R.string.psw_lenght);
            } else if(2 == userType) {
                if(TextUtils.isEmpty(unitNameEdit.getText().toString())) {
                    ToastUtil.show(this, R.string.unit_name_null_tip);
                } else if(unitNameEdit.getText().toString().length() < 4 || unitNameEdit.getText().toString().length() > 20) {
                    ToastUtil.show(this, R.string.unit_name_length_tip);
                } else if(TextUtils.isEmpty(contactNameEdit.getText().toString())) {
                    ToastUtil.show(this, R.string.contact_null_tip);
                } else if(contactNameEdit.getText().toString().length() < 2 || contactNameEdit.getText().toString().length() > 8) {
                    ToastUtil.show(this, R.string.contact_length_tip);
                } else {
                    flag = true;
                }
            } else {
                flag = true;
            }
        }
        return flag;

    }

    /**
     * Requests the IM token with empty params; the request relies on the session set by
     * submitRegister.
     */
    private void fetchNimUser() {
        HashMap<String, String> params = new HashMap<String, String>();
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setParams(params);
        apiRequest.setResponseClass(GetNimUserResponse.class);
        apiRequest.setUrl(ApiConfig.getInstance().fetchNimUserUrl);
        TaskUtil.TaskThread thread = TaskUtil.createTask(apiRequest, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int status, KyException exception, Bundle results) {
                dismissThreadDialog();
                if (status == 1) {
                    GetNimUserResponse response = (GetNimUserResponse) apiRequest.getResponse();
                    // Login goes ahead only with a non-empty token; otherwise nothing further
                    // happens and the screen stays open.
                    if (response != null && response.data != null && !TextUtils.isEmpty(response.data.token)) {
                        // Sets the token on UserSession's login info, then reads it back to pass
                        // to loginNim.
                        UserSession.getLoginInfo().token = response.data.token;

                        loginNim(UserSession.getLoginInfo());
                    }
                } else {
                    handleTaskError(status, exception);
                }
            }
        });
        trackThread(thread);
    }

    //////////////////////////////////////////////override/////////////////////////////////

    @Override
    public void onClick(View v) {
        // One fast-click guard covers all three clickable views.
        if(ClickUtil.isFastClick())
            return;
        switch (v.getId()) {
            case R.id.tv_user_type:
                showUserTypeDialog();
                break;
            case R.id.bt_send_sms:
                // The code request also needs a chosen type, because userType is sent with it.
                if(userType == 0)  // 请选择注册类型
                    ToastUtil.show(this, R.string.user_type_tip);
                else
                    sendSmsCode(v);
                break;
            case R.id.bt_regist:
                if (checkInput()) {
                    submitRegister();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setTitleWithBack(getString(R.string.register), R.layout.regist_activity, true, R.id.topic_view);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clearing the static counter keeps a later instance from starting locked.
        countdownSeconds = 0;
    }
}
