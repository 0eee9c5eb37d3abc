/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Collections;
import java.util.UUID;

/**
 * Quick sign-in signs in the account of this device at once and hands back a new token. The
 * account is the uid in the system property "weibo.uid"; without it no account is signed in on the
 * device and quick sign-in reports an exception. Full authorize opens the sign-in page (a VIEW of
 * the redirect URL) for result 32974, whose result authorizeCallBack delivers: OK with the token
 * extras completes, CANCELED cancels, anything else is an exception. Guest sign-in always works.
 */
public class SsoHandler {
    private static final int REQUEST_AUTHORIZE = 32974;

    private final Activity activity;
    private final AuthInfo authInfo;
    private WeiboAuthListener pending;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    private static String deviceAccount() {
        return System.getProperty("weibo.uid");
    }

    private static Bundle newToken(String uid) {
        Bundle values = new Bundle();
        values.putString("access_token", UUID.randomUUID().toString().replace("-", ""));
        values.putString("expires_in", "86400");
        values.putString("uid", uid);
        return values;
    }

    private void signIn(String uid, WeiboAuthListener listener) {
        if (uid == null || uid.length() == 0) {
            listener.onWeiboException(new WeiboException("no account"));
        } else {
            listener.onComplete(newToken(uid));
        }
    }

    public void authorize(WeiboAuthListener listener) {
        pending = listener;
        activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                Uri.parse(authInfo.getRedirectUrl() + "?client_id=" + authInfo.getAppKey())), REQUEST_AUTHORIZE);
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        WeiboAuthListener listener = pending;
        if (requestCode != REQUEST_AUTHORIZE || listener == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("access_token") != null) {
            listener.onComplete(data.getExtras());
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else {
            listener.onWeiboException(new WeiboException("authorize failed: " + resultCode));
        }
    }

    public boolean isSupportFetchUserInfo() {
        return true;
    }

    public void fetchUserInfoAsync(IUserInfoListener listener) {
        String uid = deviceAccount();
        if (uid == null || uid.length() == 0) {
            listener.onUserInfoRetrievedFailed();
        } else {
            listener.onUserInfoListRetrieved(Collections.singletonList(new UserInfo(uid)));
        }
    }

    public boolean isSupportQuickAuth() {
        return true;
    }

    public void quickAuthorize(WeiboAuthListener listener) {
        signIn(deviceAccount(), listener);
    }

    public void quickAuthorize(String uid, WeiboAuthListener listener) {
        signIn(uid, listener);
    }

    public void fetchGuestUserInfoAsync(String appName, String appSecret, String appId,
            IGuestUserInfoListener listener) {
        String uid = "guest_" + Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000L);
        listener.onGuestUserInfoRetrieved(new GuestUserInfo(newToken(uid).getString("access_token"), uid));
    }
}
