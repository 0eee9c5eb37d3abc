/*
 * Activity with no layout of its own that obtains a Weibo access token and reports the outcome to
 * its caller through setResult before finishing. onCreate builds the SSO handler.
 * dispatchAuthorization then either finishes at once when a usable token exists or chooses quick
 * or full authorization. The SDK's answer, routed through onActivityResult for SSO, reaches
 * AuthListener, and onAuthComplete stores the token in TokenStore.
 */
package com.weibo.tqt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.IUserInfoListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.auth.sso.UserInfo;
import com.sina.weibo.sdk.exception.WeiboException;
import com.weibo.tqt.session.prefs.TokenStore;

import java.util.List;

public class AuthorizeActivity extends Activity {

    /** SSO 授权 Handler */
    private SsoHandler ssoHandler;
    /**
     * 1 is distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so a caller can tell an SDK error
     * or an incomplete token from a user cancel.
     */
    public static int RESULT_FAILED = 1;
    public static int RESULT_RETRY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TokenStore tokenStore = TokenStore.getInstance();

        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://redirect.example", null);
        // Must exist before dispatchAuthorization runs, and onActivityResult needs it to complete
        // an SSO login.
        ssoHandler = new SsoHandler(this, authInfo);

        dispatchAuthorization(tokenStore);
    }

    /**
     * 检查是否需要授权
     */
    private void dispatchAuthorization(final TokenStore tokenStore) {
        // An unexpired token together with a non-empty TqtUid, which onAuthComplete sets, finishes
        // the screen with RESULT_OK without contacting the SDK.
        if (!tokenStore.isTokenExpired() && !TextUtils.isEmpty(tokenStore.getTqtUid())) {
            setResult(RESULT_OK, getIntent());
            finish();
            return;
        }
        if (ssoHandler.isSupportFetchUserInfo()) {
            ssoHandler.fetchUserInfoAsync(new IUserInfoListener() {
                @Override
                public void onUserInfoRetrievedFailed() {
                    // The theme is set just before authorize, which may show a dialog; the
                    // quickAuthorize path does not set it.
                    setTheme(android.R.style.Theme_Light_NoTitleBar);
                    ssoHandler.authorize(new AuthListener());
                }

                @Override
                public void onUserInfoRetrieved(UserInfo userInfo) {

                }

                @Override
                public void onUserInfoListRetrieved(List<UserInfo> userInfoList) {
                    // Quick authorization is used only when it is supported and exactly one
                    // account is listed; zero or several accounts fall back to the full dialog.
                    if (ssoHandler.isSupportQuickAuth() && userInfoList.size() == 1) {
                        // 如果授权列表只有一个帐号信息，则直接授权
                        ssoHandler.quickAuthorize(new AuthListener());
                    } else {
                        // 否则显示授权对话框
                        setTheme(android.R.style.Theme_Light_NoTitleBar);
                        ssoHandler.authorize(new AuthListener());
                    }
                }
            });
        } else {
            // 显示授权对话框
            setTheme(android.R.style.Theme_Light_NoTitleBar);
            ssoHandler.authorize(new AuthListener());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link #onActivityResult} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，请保存该 access_token、expires_in、uid 等信息到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onWeiboException(WeiboException e) {
            // Every SDK error maps to RESULT_FAILED, returning the launching Intent unchanged.
            setResult(RESULT_FAILED, getIntent());
            finish();
        }
        @Override
        public void onComplete(Bundle values) {
            onAuthComplete(values);
        }

        @Override
        public void onCancel() {
            setResult(Activity.RESULT_CANCELED, getIntent());
            finish();
        }
    }

    private void onAuthComplete(final Bundle values) {
        // 从 Bundle 中解析 Token
        final String token = values.getString("access_token");
        final String expires_in = values.getString("expires_in");
        final String uid = values.getString("uid");
        // A missing uid or token counts as failure. expires_in is not checked and is stored as
        // given.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            setResult(RESULT_FAILED, getIntent());
            finish();
        } else {
            TokenStore tokenStore = TokenStore.getInstance();
            tokenStore.setAccessToken(token);
            tokenStore.setExpiresIn(expires_in);
            tokenStore.setAccountUid(uid);
            // The same uid becomes both the account uid and the TqtUid that dispatchAuthorization
            // checks on later launches.
            tokenStore.setTqtUid(uid);
            tokenStore.setTokenGuest(false);
            // Save time in milliseconds since the epoch.
            tokenStore.setSaveTokenTime(System.currentTimeMillis());
            tokenStore.setUnbind(false);
            setResult(RESULT_OK, getIntent());
            finish();
        }
    }

}
