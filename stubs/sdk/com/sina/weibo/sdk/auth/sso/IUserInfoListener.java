/*
 * Stand-in for the Weibo sign-in SDK (outside code that cannot be had here): only the members this
 * project calls, so that its own sign-in code runs its paths. See README, "Stand-ins".
 */
package com.sina.weibo.sdk.auth.sso;

import java.util.List;

/** Result of asking which accounts are signed in on this device. */
public interface IUserInfoListener {
    void onUserInfoRetrievedFailed();

    void onUserInfoRetrieved(UserInfo userInfo);

    void onUserInfoListRetrieved(List<UserInfo> userInfoList);
}
