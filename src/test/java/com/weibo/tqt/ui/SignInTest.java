/*
 * Checks sign-in through the TokenStore singleton. Starting MainActivity signs in the account
 * given by the weibo.uid system property, or signs in a guest when the property is unset.
 * AuthorizeActivity returns RESULT_OK, RESULT_CANCELED or RESULT_FAILED to its caller. tearDown
 * clears the property after each test so no account carries into the next one.
 */
package com.weibo.tqt.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sina.mobile.tianqitongtv.AppTestSupport.await;

import android.app.Activity;
import android.content.Intent;

import com.weibo.tqt.session.prefs.TokenStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import sina.mobile.tianqitongtv.AppTestSupport;
import sina.mobile.tianqitongtv.StandInRule;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Rule
    public final StandInRule standIn = new StandInRule();
    /**
     * One shared instance, so tokens saved by one launch are seen by the next launch in the same
     * test.
     */
    private final TokenStore tokens = TokenStore.getInstance();

    @After
    public void tearDown() {
        System.clearProperty("weibo.uid");
    }

    @Test
    public void startSignsInTheDeviceAccountAndRefreshesTheTimeline() throws Exception {
        System.setProperty("weibo.uid", "1234567890");
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("1234567890", tokens.getAccountUid());
        assertEquals("1234567890", tokens.getTqtUid());
        assertFalse(tokens.isTokenGuest());
        assertFalse(tokens.isTokenExpired());
        // The refresh is asynchronous; the wait is on its log line, which carries the uid and an
        // empty status list.
        assertTrue(await(20, () -> ShadowLog.getLogsForTag("RefreshTimeline").stream()
                .anyMatch(l -> l.msg.equals("RefreshTimeline:result.{\"uid\":\"1234567890\",\"statuses\":[]}"))));
    }

    @Test
    public void withNoAccountTheStartSignsInAsGuest() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(tokens.isTokenGuest());
        // A guest gets a prefixed account uid, an empty tqt uid and a non-empty access token.
        assertTrue(tokens.getAccountUid().startsWith("guest_"));
        assertEquals("", tokens.getTqtUid());
        assertFalse(tokens.getAccessToken().isEmpty());
    }

    @Test
    public void authorizeScreenReturnsItsResults() throws Exception {
        // one account on the device: quick authorize, then a stored valid token answers at once
        System.setProperty("weibo.uid", "42");
        AuthorizeActivity quick = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        assertEquals("42", tokens.getTqtUid());
        // With the token just stored, the second screen finishes during setup and reports
        // RESULT_OK.
        AuthorizeActivity again = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());

        // no account: the sign-in page is opened, and its cancel or failure comes back
        System.clearProperty("weibo.uid");
        // Zeroing the expiry and the save time stops the token stored above from answering at
        // once, so the sign-in page is opened.
        tokens.setExpiresIn("0");
        tokens.setSaveTokenTime(0);
        AuthorizeActivity cancelled = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        ShadowActivity.IntentForResult page = shadowOf(cancelled).getNextStartedActivityForResult();
        // The sign-in page is started for a result with this request code.
        assertEquals(32974, page.requestCode);
        shadowOf(cancelled).receiveResult(page.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());

        AuthorizeActivity failed = Robolectric.buildActivity(AuthorizeActivity.class).setup().get();
        Intent failedPage = shadowOf(failed).getNextStartedActivityForResult().intent;
        // Result code 7 is neither OK nor cancel, and it comes back as RESULT_FAILED.
        shadowOf(failed).receiveResult(failedPage, 7, null);
        assertEquals(AuthorizeActivity.RESULT_FAILED, shadowOf(failed).getResultCode());
    }
}
