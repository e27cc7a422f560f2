/*
 * Settings screen whose rows all route through onClick: change password or log in, clear the cache
 * behind a confirmation, open the service page, check the version, and log out behind a
 * confirmation. One confirmDialog field serves both confirmations, and an int type picks what
 * confirming does. Cache size is the sum of two directories, formatted by formatSize. Clearing
 * runs deleteCacheFiles on a background thread and posts the result toast back with runOnUiThread.
 * A version check compares the server's versionCode with the installed one and opens an optional
 * or a forced update dialog.
 */
package com.fentavik.activity.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velmetia.middleplugin.utils.AccountManager;
import com.velmetia.middleplugin.utils.ToastUtil;
import com.velmetia.middleplugin.utils.VersionUtil;
import com.ky.syntask.exception.KyException;
import com.ky.syntask.protocol.ApiConfig;
import com.ky.syntask.protocol.ApiRequest;
import com.ky.syntask.utils.TaskUtil;
import com.ky.syntask.utils.UserSession;
import com.fentavik.R;
import com.fentavik.activity.ServerActivity;
import com.fentavik.activity.SideTransitionBaseActivity;
import com.fentavik.activity.login.ChangePasswordActivity;
import com.fentavik.activity.login.LoginActivity;
import com.fentavik.callback.DialogCallback;
import com.fentavik.dialog.ConfirmDialog;
import com.fentavik.protocol.data.NewVersionResponse;
import com.fentavik.utils.InputValidator;
import com.fentavik.utils.StorageUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * 设置
 */
public class SettingActivity extends SideTransitionBaseActivity implements View.OnClickListener {
    private String tag = SettingActivity.class.getSimpleName();

    private TextView tvChangePassword;
    private TextView tvClearCache;
    private TextView tvFeedback;
    private TextView tvQuitLogin;
    private TextView tvVersionUpdate;
    private LinearLayout llQuitLogin;
    /**
     * Set only by a successful version check; the update dialogs and openDownloadUrl read its
     * fields, so they are reached only after it is filled.
     */
    private NewVersionResponse.NewVersion newVersion;
    /**
     * Shared by the clear-cache and logout confirmations and set back to null on dismiss, so the
     * next request builds a fresh dialog.
     */
    private ConfirmDialog confirmDialog;

    /**
     * 计算缓存的大小
     */

    private String calculateCacheSize() {
        long fileSize = 0;
        // The total covers a glide folder under StorageUtil's card path plus the app's internal
        // cache directory.
        File fileInternalDir = new File(StorageUtil.getSdCardPath() + "/glide");
        File fileExternalDir = getCacheDir();

        // If the second size call throws, the first directory's size is already in fileSize and is
        // still reported. The exception is only printed.
        try {
            fileSize = InputValidator.calculateSize(fileInternalDir); //磁盘中的缓存数据大小
            fileSize += InputValidator.calculateSize(fileExternalDir); //应用缓存目录的数据大小

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Zero skips formatSize because the "#.00" pattern would turn 0 into ".00B". "0KB" is
        // returned instead.
        return fileSize > 0 ? formatSize(fileSize) : "0KB";
    }

    private boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount returns false.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 版本检查
     */
    private void checkVersion() {
        // The version check sends no parameters; an empty map is still set on the request.
        final HashMap<String, String> params = new HashMap<String, String>();

        final ApiRequest request = new ApiRequest();
        request.setUrl(ApiConfig.getInstance().checkVersionUrl);
        request.setParams(params);
        request.setResponseClass(NewVersionResponse.class);
        TaskUtil.TaskThread thread = TaskUtil.createTask(request, new TaskUtil.TaskListener() {
            @Override
            public void onComplete(int errCode, KyException ex, Bundle params) {
                if (errCode == 1) {
                    NewVersionResponse response = (NewVersionResponse) request.getResponse();
                    // A success code with no body or no data does nothing: no toast and no dialog.
                    if (response != null && response.data != null) {
                        newVersion = response.data;
                        onNewVersionChecked();
                    }
                } else {
                    handleTaskError(errCode, ex);
                }
            }
        });
        trackThread(thread);
    }

    private void onNewVersionChecked() {
        if (newVersion != null) {
            int versionCode = VersionUtil.getVersionCode();
            // An installed code equal to or above the server's means no update. For example, 12
            // against 11 or 12 against 12 both show the up-to-date toast.
            if (versionCode >= newVersion.versionCode) { //当前已是最新版
                ToastUtil.show(this, getString(R.string.now_is_the_newest));
            } else if (newVersion.strongUp == 0) { //版本升级非强制升级
                showOptionalUpdateDialog();
            } else if (newVersion.strongUp == 1) { //版本升级是强制升级
                showForceUpdateDialog();
            } else {
                // Any strongUp value other than 0 or 1 falls back to the up-to-date toast, even
                // when the server's code is higher.
                ToastUtil.show(this, getString(R.string.now_is_the_newest));
            }
        }
    }

    private void showForceUpdateDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        // setCancelable(false) stops back presses and outside taps from closing the dialog. The
        // only ways out are updating or cancel, which exits the app.
        dialog.setCancelable(false);
        dialog.setTitle(getString(R.string.version_update));
        // The forced dialog shows a fixed tip string, while the optional one shows the server's
        // updateContent.
        dialog.setContent(getString(R.string.version_tip));
        dialog.setConfirmText(getString(R.string.update));
        dialog.setCancelText(getString(R.string.common_cancel));
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                openDownloadUrl();
            }

            @Override
            public void onCancel() {
                exitApp();
            }
        });
        dialog.show();
    }

    private void showOptionalUpdateDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setTitle(getString(R.string.version_update));
        dialog.setContent(newVersion.updateContent);
        dialog.setConfirmText(getString(R.string.update));
        dialog.setCancelText(getString(R.string.common_cancel));
        dialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                openDownloadUrl();
            }

            // Cancelling an optional update only closes the dialog and leaves the settings screen
            // open.
            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    private void openDownloadUrl() {
        try {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // Uri.parse throws on a null downloadUrl. That exception is caught below, so the
            // screen simply stays open.
            Uri should = Uri.parse(newVersion.downloadUrl);
            intent.setData(should);
            startActivity(intent);
            // finish runs only after startActivity returns. If no app can open the link,
            // ActivityNotFoundException skips it.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除过期的文件
     *
     * @param file 删除的对象
     * @param time 过期文件的时间
     */
    private int deleteOldFiles(File file, long time) {
        int deletedFiles = 0;
        // A null or non-directory argument returns 0 without touching anything.
        if (file != null && file.isDirectory()) {
            try {
                // listFiles returns null on an I/O error, and iterating it throws. The catch then
                // keeps the deletions already counted. A subdirectory is emptied first so the
                // later delete of the directory itself can succeed, since File.delete fails on
                // non-empty directories.
                for (File child : file.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += deleteOldFiles(child, time);
                    }
                    // Callers pass the current time, so almost every entry qualifies. An entry
                    // stamped in the future is kept.
                    if (child.lastModified() < time) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The count includes deleted files and directories at every depth.
        return deletedFiles;
    }

    /***
     * 传入字节返回文件的大小  byte  K  M  G
     */
    public static String formatSize(long fileSize) {
        // Divisors are powers of 1024. For example, 1536 bytes goes to the KB branch as 1.5 and
        // prints "1.50KB", and 500 bytes prints "500.00B".
        DecimalFormat showFloatFormat = new DecimalFormat("#.00");
        if (fileSize < 1024L) {
            return showFloatFormat.format((double) fileSize) + "B";
        } else if (fileSize < 1048576L) {
            return showFloatFormat.format((double) fileSize / 1024L) + "KB";
        } else if (fileSize < 1073741824L) {
            return showFloatFormat.format((double) fileSize / 1048576L) + "MB";
        } else {
            return showFloatFormat.format((double) fileSize / 1073741824L) + "G";
        }
    }

    /**
     * type 1 clears the cache; any other value logs out. If the previous dialog is still showing,
     * its texts and callback are replaced instead of a second dialog opening.
     */
    private void showConfirmDialog(final int type, String title, String content, String cancelText, String confirmText) {
        if (confirmDialog == null) {
            confirmDialog = new ConfirmDialog(this);
        }
        confirmDialog.setTitle(title);
        confirmDialog.setContent(content);
        confirmDialog.setCancelText(cancelText);
        confirmDialog.setConfirmText(confirmText);
        confirmDialog.setCallback(new DialogCallback() {
            @Override
            public void onConfirm(Bundle bundle) {
                if (1 == type) {
                    clearCache();
                } else {
                    // Logout runs before the login screen is launched. setResult comes before
                    // finish so the caller receives RESULT_OK.
                    AccountManager.logout();
                    openLogin();
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field here is what forces the next showConfirmDialog call to
                // construct a new dialog.
                confirmDialog = null;
            }
        });
        confirmDialog.show();
    }

    private void startTargetActivity(Class<?> target) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        startActivity(intent);
    }

    private void openServerActivity(String url) {
        Intent intent = new Intent();
        intent.setClass(this, ServerActivity.class);
        intent.putExtra("com.fentavik.string", url);
        intent.putExtra("title", getString(R.string.service));
        startActivity(intent);
    }

    private void bindViews() {
        tvChangePassword = (TextView) findViewById(R.id.tv_change_password);
        tvClearCache = (TextView) findViewById(R.id.tv_setting_clear_cache);
        tvFeedback = (TextView) findViewById(R.id.tv_setting_feedback);
        tvQuitLogin = (TextView) findViewById(R.id.tv_setting_quit_login);
        llQuitLogin = (LinearLayout) findViewById(R.id.ll_setting_quit_login);
        tvVersionUpdate = (TextView) findViewById(R.id.tv_setting_version_update);
        tvChangePassword.setOnClickListener(this);
        tvClearCache.setOnClickListener(this);
        tvFeedback.setOnClickListener(this);
        tvQuitLogin.setOnClickListener(this);
        tvVersionUpdate.setOnClickListener(this);
        // This only hides the row; onResume recomputes it both ways, for example after returning
        // from login.
        if (!UserSession.isLoggedIn()) {
            llQuitLogin.setVisibility(View.GONE);
        }

        // With these literals the first comparison is true, so the password row shows. The
        // feedback test below is false, so that row shows, and the version row stays hidden.
        if ("alderbrook".equals("alderbrook") || "alderbrook".equals("fernhill")) {
            tvChangePassword.setVisibility(View.VISIBLE);
        } else {
            tvChangePassword.setVisibility(View.GONE);
        }

        if ("alderbrook".equals("birchvale") || "alderbrook".equals("fernhill") || "alderbrook".equals("cedarport") || "alderbrook".equals("dunmore") || "alderbrook".equals("elmstead")) {
            tvFeedback.setVisibility(View.GONE);
        } else {
            tvFeedback.setVisibility(View.VISIBLE);
        }

        if ("alderbrook".equals("fernhill")) {
            tvVersionUpdate.setVisibility(View.VISIBLE);
        } else {
            tvVersionUpdate.setVisibility(View.GONE);
        }
    }

    private void openFeedback() {
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, FeedBackActivity.class);
        intent.putExtra("com.fentavik.string", ApiConfig.getInstance().serviceUrl);
        intent.putExtra("title", getString(R.string.service));
        startActivity(intent);
    }

    private void openLogin() {
        Intent intent = new Intent();
        intent.setClass(SettingActivity.this, LoginActivity.class);
        startActivity(intent);
    }

    //清理
    public void clearCache() {
        // Glide's clearDiskCache must run off the main thread, so deletion happens on a new
        // Thread. The toast is then posted back with runOnUiThread because it touches UI.
        new Thread() {
            public void run() {
                // The Message only carries the outcome code to the UI runnable; it is never sent
                // to a Handler.
                Message message = new Message();
                try {
                    deleteCacheFiles();
                    message.what = 1;
                } catch (Exception e) {
                    e.printStackTrace();
                    // deleteOldFiles catches its own exceptions, so -1 mostly comes from the Glide
                    // call or the storage checks.
                    message.what = -1;
                }
                //执行UI操作
                Runnable dealMessage = new Runnable() {
                    public void run() {
                        ToastUtil.show(SettingActivity.this, getString(message.what == 1 ? R.string.clear_successfully : R.string.clear_failed));
                    }
                };
                runOnUiThread(dealMessage);
            }
        }.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_change_password:
                if (UserSession.isLoggedIn()) {
                    startTargetActivity(ChangePasswordActivity.class);
                } else {
                    openLogin();
                }
                break;
            case R.id.tv_setting_clear_cache:
                // The size is computed on the UI thread at tap time and inserted into the tip text
                // before the dialog opens.
                showConfirmDialog(1, getString(R.string.clear_cache), String.format(getString(R.string.clear_cache_tip), calculateCacheSize()), getString(R.string.common_cancel), getString(R.string.common_confirm));
                break;
            case R.id.tv_setting_feedback:
                // The third comparison is true, so this row always opens the service page with
                // serviceUrl; openFeedback is not reached from here.
                if ("alderbrook".equals("glenrock") || "alderbrook".equals("hollowmere") || "alderbrook".equals("alderbrook") || "alderbrook".equals("ironwood")) {
                    openServerActivity(ApiConfig.getInstance().serviceUrl);
                } else {
                    openFeedback();
                }
                break;
            case R.id.tv_setting_version_update:
                checkVersion();
                break;
            case R.id.tv_setting_quit_login:
                // The logout confirmation opens only while signed in, and type 2 sends onConfirm
                // to the logout branch.
                if (UserSession.isLoggedIn()) {
                    showConfirmDialog(2, getString(R.string.logout_tip), "", getString(R.string.common_cancel), getString(R.string.common_confirm));
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because every findViewById there depends on it.
        setTitleWithBack(getString(R.string.setting), R.layout.setting_activity, false, 0);
        bindViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume so the quit row follows the login state after returning from
        // other screens.
        if (UserSession.isLoggedIn()) {
            llQuitLogin.setVisibility(View.VISIBLE);
        } else {
            llQuitLogin.setVisibility(View.GONE);
        }
    }

    //清除
    public void deleteCacheFiles() {
        //清除Glide 缓存
        Glide.get(this).clearDiskCache();

        //清除应用缓存目录数据
        deleteOldFiles(getCacheDir(), System.currentTimeMillis());

        // The external glenrock folder is cleared only when storage is mounted and the folder
        // exists. Glide's disk cache and the internal cache directory are cleared first in any
        // case.
        if (isExternalStorageMounted()) {
            //清除外存缓存数据
            File externalStorageDir = Environment.getExternalStorageDirectory();
            File file = new File(externalStorageDir.getAbsoluteFile() + "/glenrock/");
            if (file != null && file.exists()) {
                deleteOldFiles(file, System.currentTimeMillis());
            }
        }
    }
}
