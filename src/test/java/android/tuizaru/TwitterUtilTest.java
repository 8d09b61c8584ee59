/*
 * Test helpers and tests for the sign-in steps of TwitterUtil, run against a local TwitterApiStub
 * server. startStub launches the server once per JVM and points the twitter4j REST and OAuth URLs
 * at it through system properties. authorize plays the browser by reading the redirect Location.
 * signIn chains both with setAccessToken and createTwitterInstance, and the activity tests reuse
 * these helpers.
 */
package android.tuizaru;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.TwitterApiStub;

/**
 * TwitterUtilのテスト（stubs/ のスタンドインに対して）
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterUtilTest
{
	/**
	 * スタンドインを空きポートで起動し、twitter4jの設定をそこへ向ける（JVMで一度だけ）
	 */
	static void startStub() throws IOException
	{
		// The property also serves as the once-only flag: it is set only after the server has
		// started, and every later call reuses that port.
		if(System.getProperty("twitter4j.restBaseURL") == null)
		{
			String strBase = "http://127.0.0.1:" + TwitterApiStub.start(0).getAddress().getPort() + "/";
			System.setProperty("twitter4j.restBaseURL", strBase + "1/");
			System.setProperty("twitter4j.oauth.requestTokenURL", strBase + "oauth/request_token");
			System.setProperty("twitter4j.oauth.authorizationURL", strBase + "oauth/authorize");
			System.setProperty("twitter4j.oauth.accessTokenURL", strBase + "oauth/access_token");
		}
	}

	/**
	 * ブラウザの代わりに認証URLを開き、リダイレクト先のコールバックを返す
	 */
	static Uri authorize(String strUrl) throws IOException
	{
		HttpURLConnection con = (HttpURLConnection)new URL(strUrl).openConnection();
		// Redirects are not followed, so the Location header holding the myapp callback can be
		// read instead of fetched.
		con.setInstanceFollowRedirects(false);
		return Uri.parse(con.getHeaderField("Location"));
	}

	/**
	 * サインインしてTwitterインスタンスを作る
	 *
	 * @return アクセストークン
	 */
	static String[] signIn(TwitterUtil tUtil) throws IOException
	{
		startStub();
		String[] aryAccessToken = tUtil.setAccessToken(authorize(tUtil.getOAuthURL()));
		tUtil.createTwitterInstance(aryAccessToken[0], aryAccessToken[1]);
		return aryAccessToken;
	}

	@Test
	public void setAccessTokenIgnoresOtherCallbackAndRefusedVerifier() throws IOException
	{
		startStub();
		TwitterUtil tUtil = new TwitterUtil();
		Uri uri = authorize(tUtil.getOAuthURL());
		String[] aryNone = new String[2];
		// A callback with the other: scheme must be rejected, giving {null, null}.
		assertArrayEquals(aryNone, tUtil.setAccessToken(Uri.parse(uri.toString().replace("myapp:", "other:"))));
		// A verifier the server never issued is refused, giving {null, null}; the real callback
		// still succeeds afterwards because its verifier was not used up.
		assertArrayEquals(aryNone, tUtil.setAccessToken(Uri.parse("myapp://sample?oauth_verifier=refused")));
		assertNotNull(tUtil.setAccessToken(uri)[0]);
	}

	@Test
	public void refusedTokenGivesNoTimeline() throws IOException
	{
		startStub();
		TwitterUtil tUtil = new TwitterUtil();
		// The server does not know this token, so it answers 401; the calls must return an empty
		// list and 0 rather than throw.
		tUtil.createTwitterInstance("1-refused", "secret");
		assertTrue(tUtil.getTwitterTimeline(-1).isEmpty());
		assertEquals(0, tUtil.getTwitterTimelineCount(-1));
	}
}
