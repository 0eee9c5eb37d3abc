/*
 * Picks a login route from the state saved in TokenStore and writes the resulting token back
 * there. With no app uid stored, an unbound device goes straight to guest login and any other
 * device tries quick authorization first. With a uid stored, quick authorization is run again for
 * the saved account uid. Both quick paths fall back to guest login when the handler does not
 * support quick auth. Successful routes and cancels end in notifyLoginDone, which submits a
 * refresh to the app's scheduler.
 */
package com.weibo.tqt.cache3;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.GuestUserInfo;
import com.sina.weibo.sdk.auth.sso.IGuestUserInfoListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.weibo.tqt.session.prefs.TokenStore;
import com.weibo.tqt.service.scheduler.RefreshScheduler;
import com.weibo.tqt.service.scheduler.SchedulerProvider;
import com.weibo.tqt.util.QuickAuthPrefs;

import sina.mobile.tianqitongtv.TQTApp;

public class AuthHelper {

    /**
     * Supplied by the caller and used by every login route in this class, so it must be set before
     * login() is called.
     */
    private SsoHandler ssoHandler;
    
    /**
     * Read once when the class loads and passed as the app id to the guest-info request.
     */
    private static final String appId = DeviceUtils.getAppId();
    
    public AuthHelper(SsoHandler ssoHandler) {
        this.ssoHandler = ssoHandler;
    }

    /**
     * Results arrive through listener callbacks rather than a return value, so callers see
     * completion only as the refresh that notifyLoginDone submits.
     */
    public void login() {
        TokenStore tokenStore = TokenStore.getInstance();
        // An empty app uid means no account token has been stored yet. Quick-auth success sets it
        // and guest login does not, so after a guest login this branch is taken again.
        if (TextUtils.isEmpty(tokenStore.getTqtUid())) {
            if (tokenStore.isUnbind()) {
                guestLogin(ssoHandler);
            } else {
                quickLogin();
            }
        } else {
            loginWithToken();
        }
    }

    /**
     * Authorizes without a known account. An SDK error falls back to guest login, while cancel
     * leaves the stored token untouched and only triggers the refresh.
     */
    private void quickLogin() {
        if (ssoHandler.isSupportQuickAuth()) {
            ssoHandler.quickAuthorize(new WeiboAuthListener() {

                @Override
                public void onWeiboException(WeiboException arg0) {
                    guestLogin(ssoHandler);
                }

                @Override
                public void onComplete(Bundle extras) {
                    String accessToken = extras.getString("access_token");
                    String expiresIn = extras.getString("expires_in");
                    String uid = extras.getString("uid");
                    TokenStore tokenStore = TokenStore.getInstance();
                    tokenStore.setAccessToken(accessToken);
                    tokenStore.setExpiresIn(expiresIn);
                    tokenStore.setAccountUid(uid);
                    // The same uid fills both the account and app uid, so the next login() takes
                    // the loginWithToken route. Clearing the guest flag stops a later guest login
                    // from overwriting this token.
                    tokenStore.setTqtUid(uid);
                    tokenStore.setTokenGuest(false);
                    tokenStore.setSaveTokenTime(System.currentTimeMillis());
                    QuickAuthPrefs.saveQuickAuthCount(
                            TQTApp.getInstance().getApplicationContext(), 1L);
                    QuickAuthPrefs.saveQuickAuthDoneTime(
                            TQTApp.getInstance().getApplicationContext(), System.currentTimeMillis());
                    notifyLoginDone();
                }

                @Override
                public void onCancel() {
                    notifyLoginDone();
                }
            });
        } else {
            guestLogin(ssoHandler);
        }
    }
    
    /**
     * Authorizes the stored account again. Unlike quickLogin, an SDK error here only triggers the
     * refresh and keeps whatever token is already stored.
     */
    private void loginWithToken() {
        if (ssoHandler.isSupportQuickAuth()) {
            String uid = TokenStore.getInstance().getAccountUid();
            ssoHandler.quickAuthorize(uid,
                    new WeiboAuthListener() {
                        @Override
                        public void onWeiboException(WeiboException e) {
                            notifyLoginDone();
                        }

                        @Override
                        public void onComplete(Bundle values) {
                            String accessToken = values.getString("access_token");
                            String expiresIn = values.getString("expires_in");
                            String uid = values.getString("uid");
                            TokenStore tokenStore = TokenStore.getInstance();
                            tokenStore.getAccountUid();
                            tokenStore.setAccessToken(accessToken);
                            tokenStore.setExpiresIn(expiresIn);
                            tokenStore.setAccountUid(uid);
                            tokenStore.setTqtUid(uid);
                            tokenStore.setTokenGuest(false);
                            tokenStore.setSaveTokenTime(System.currentTimeMillis());
                            QuickAuthPrefs.saveQuickAuthCount(
                                    TQTApp.getInstance().getApplicationContext(), 1L);
                            QuickAuthPrefs.saveQuickAuthDoneTime(
                                    TQTApp.getInstance().getApplicationContext(), System.currentTimeMillis());
                            notifyLoginDone();
                        }

                        @Override
                        public void onCancel() {
                            notifyLoginDone();
                        }
                    });
        } else {
            guestLogin(ssoHandler);
        }
    }

    /**
     * Static so the quick-auth listeners can fall back to it. It stores the guest token only when
     * no token exists or the stored one is itself a guest token, so an account token is kept.
     */
    public static void guestLogin(final SsoHandler ssoHandler) {
        try {
            ssoHandler.fetchGuestUserInfoAsync("weatherandroid",
                    "YOUR_APP_SECRET", appId,
                    new IGuestUserInfoListener() {
                        @Override
                        public void onGuestUserInfoRetrievedFailed(WeiboException ex) {
                            TokenStore tokenStore = TokenStore.getInstance();
                            // On failure the refresh is submitted only when some access token is
                            // already stored; with none stored, nothing is notified.
                            if (!TextUtils.isEmpty(tokenStore.getAccessToken())) {
                                notifyLoginDone();
                            }
                        }
                        @Override
                        public void onGuestUserInfoRetrieved(GuestUserInfo userInfo) {
                            String token = userInfo.getToken();
                            String uid = userInfo.getUid();
                            TokenStore tokenStore = TokenStore.getInstance();
                            // Example: with a stored account token this branch is skipped, yet the
                            // quick-auth count and time below are still written and the refresh
                            // still runs.
                            if (TextUtils.isEmpty(tokenStore.getAccessToken()) ||
                                    tokenStore.isTokenGuest()) {
                                tokenStore.setAccessToken(token);
                                tokenStore.setAccountUid(uid);
                                tokenStore.setTokenGuest(true);                                
                                tokenStore.setSaveTokenTime(System.currentTimeMillis());
                            }
                            QuickAuthPrefs.saveQuickAuthCount(
                                    TQTApp.getInstance().getApplicationContext(), 1L);
                            QuickAuthPrefs.saveQuickAuthDoneTime(
                                    TQTApp.getInstance().getApplicationContext(), System.currentTimeMillis());
                            notifyLoginDone();
                        }
                    });
        } catch (Exception e) {
            // An exception while starting the request still triggers a refresh, leaving the stored
            // token unchanged.
            notifyLoginDone();
        }
    }
    
    /**
     * Completion step shared by the login routes. It casts the provider's result to
     * RefreshScheduler, and a null result skips the refresh.
     */
    private static void notifyLoginDone() {
        RefreshScheduler refreshScheduler = (RefreshScheduler) SchedulerProvider
                .getInstance(TQTApp.getAppContext());
        if (refreshScheduler != null) {
            refreshScheduler.submitRefresh();
        }
    }
}
