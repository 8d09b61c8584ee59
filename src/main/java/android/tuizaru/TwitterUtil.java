/*
 * Talks to Twitter through twitter4j: the OAuth sign-in flow, reading the home timeline, and
 * posting tweets, replies and retweets. getOAuthURL must run before setAccessToken on the same
 * instance, because the request token state lives in the shared mOauth. createTwitterInstance
 * builds mTwitter, which every timeline and posting method uses. The timeline methods return an
 * empty list when mTwitter is null. tweet and replyTwitter return false on any exception.
 */
package android.tuizaru;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import twitter4j.Paging;
import twitter4j.ResponseList;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.OAuthAuthorization;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
 * TwitterUtilクラス<br>
 * TwitterAPIを使用して、Twitterから情報を取得する
 *
 */
public class TwitterUtil {

	/**
	 * Overwritten by both getOAuthURL and createTwitterInstance; the last one called wins.
	 */
	private Configuration mConf;
	/**
	 * Created in getOAuthURL and holds the pending request token that setAccessToken exchanges for
	 * an access token.
	 */
	private OAuthAuthorization mOauth;
	private Twitter mTwitter;

	/**
	 * OAuthのURLを取得する<br>
	 *
	 * @return ＯＡｕｔｈのURL
	 */
	public String getOAuthURL()
	{
		String strRet = null;
		try{
			ConfigurationBuilder cbuilder = new ConfigurationBuilder();
			cbuilder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
			cbuilder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
			mConf = cbuilder.build();

			// OAuth
			mOauth = new OAuthAuthorization(mConf);
			// Clears any access token so that the request token is fetched with the consumer
			// credentials only.
			mOauth.setOAuthAccessToken(null);
			// setAccessToken accepts only callback URIs that start with this same string.
			RequestToken token = mOauth.getOAuthRequestToken("myapp://sample");

			// 認証用のURL
			strRet = token.getAuthorizationURL();
		}
		catch(Exception e)
		{
			Log.e("ERROR",e.getMessage());
		}
		 // Null when any step above threw.
		 return strRet;
	}

	/**
	 * AccessTokenを設定する<br>
	 *
	 * @param uri URL
	 * @return アクセストークン
	 */
	public String[] setAccessToken(Uri uri)
	{
		// Index 0 is the token and index 1 is the secret. Both stay null when uri is null, does
		// not start with the callback, or the exchange fails.
		String[] aryAccessToken = new String[2];
		// Access Token
		if (uri != null && uri.toString().startsWith("myapp://sample")) {
			try{
				String verifier = uri.getQueryParameter("oauth_verifier");
				// Depends on mOauth from getOAuthURL; without that earlier call, the
				// NullPointerException is caught below and the array stays empty.
				AccessToken at = mOauth.getOAuthAccessToken(verifier);
				aryAccessToken[0] = at.getToken();
				aryAccessToken[1] = at.getTokenSecret();
			}
			catch(Exception e)
			{
				Log.e("ERROR",e.getMessage());
			}
		}
		return aryAccessToken;
	}

	/**
	 * Twitterインスタンスを生成する
	 *
	 * @param strAccessToken アクセストークン
	 * @param strAccessTokenSecret アクセストークンの秘密鍵
	 */
	public void createTwitterInstance(String strAccessToken, String strAccessTokenSecret)
	{
		try{
			ConfigurationBuilder cbuilder = new ConfigurationBuilder();
			cbuilder.setOAuthConsumerKey("YOUR_CONSUMER_KEY");
			cbuilder.setOAuthConsumerSecret("YOUR_CONSUMER_SECRET");
			cbuilder.setOAuthAccessToken(strAccessToken);
			cbuilder.setOAuthAccessTokenSecret(strAccessTokenSecret);
			mConf = cbuilder.build();

			// Twitter4Jオブジェクトの作成と認証情報の設定
			TwitterFactory twitterFactory = new TwitterFactory(mConf);
			// On failure, mTwitter keeps its previous value, which is null on a fresh instance;
			// the timeline methods then return empty lists.
			mTwitter = twitterFactory.getInstance();
		}
		catch(Exception e)
		{
			Log.e("ERROR",e.getMessage());
		}
	}

	/**
	 * ユーザのタイムラインを取得する<br>
	 *
	 * @param lngStatusId ステータスID
	 * @return TwitterStatusオブジェクトを格納したリスト
	 */
	public List<TwitterStatus>  getTwitterTimeline(long lngStatusId)
	{
		// 20件取得する
		List<TwitterStatus> lstTwitterStatus = new ArrayList<TwitterStatus>();

		try{
			if (mTwitter != null)
			{
				Paging paging = new Paging();
						paging.setCount(20);
				// -1 means no since-id, which requests the latest 20. Any other id asks for up to
				// 200 statuses newer than it.
				if(lngStatusId != -1)
				{
					paging.setSinceId(lngStatusId);
						paging.setCount(200);
				}

				ResponseList<Status> lstStatus = mTwitter.getHomeTimeline(paging);
				int intStatusSize = lstStatus.size();
				// When fewer than 20 come back, the list is replaced by an unpaged home timeline;
				// for example, a since-id query returning 3 new statuses is discarded for the
				// default page.
				if(intStatusSize < 20)
				{
					lstStatus = mTwitter.getHomeTimeline();
				}
				// Each status is wrapped and its profile icon is downloaded one at a time in this
				// loop, so cost grows with the number of statuses.
				for (Status entStatus : lstStatus) {
					 // プロフィールイメージアイコン取得
					TwitterStatus entTwitterStatus = new TwitterStatus();
					entTwitterStatus.setStatus(entStatus);

					// 文字列のURL
					User user = entStatus.getUser();
					String url = user.getProfileImageURL().toString();
					Bitmap image = HttpClient.getImage(url);
					entTwitterStatus.setProfileImage(image);

					lstTwitterStatus.add(entTwitterStatus);
				}
			}
		}
		catch(TwitterException e)
		{
			// Only TwitterException is caught; the list built so far, usually empty, is returned.
			Log.e("ERROR",e.getMessage());
		}
		return lstTwitterStatus;
	}

	/**
	 * ユーザのタイムラインを更新する<br>
	 *
	 * @param lngStatusId ステータスID
	 * @return TwitterStatusオブジェクトを格納したリスト
	 */
	public List<TwitterStatus>  getUpdateTwitterTimeline(long lngStatusId)
	{
		List<TwitterStatus> lstTwitterStatus = new ArrayList<TwitterStatus>();

		try{
			if (mTwitter != null)
			{
				Paging paging = new Paging();
						paging.setCount(20);
				if(lngStatusId != -1)
				{
					paging.setSinceId(lngStatusId);
						paging.setCount(200);
				}

				// Unlike getTwitterTimeline, there is no fallback when few results arrive, so this
				// can return fewer than 20 or no statuses when nothing is newer.
				ResponseList<Status> lstStatus = mTwitter.getHomeTimeline(paging);

				for (Status entStatus : lstStatus) {
					 // プロフィールイメージアイコン取得
					TwitterStatus entTwitterStatus = new TwitterStatus();
					entTwitterStatus.setStatus(entStatus);

					// 文字列のURL
					User user = entStatus.getUser();
					String url = user.getProfileImageURL().toString();
					Bitmap image = HttpClient.getImage(url);
					entTwitterStatus.setProfileImage(image);

					lstTwitterStatus.add(entTwitterStatus);
				}
			}
		}
		catch(TwitterException e)
		{
			Log.e("ERROR",e.getMessage());
		}
		return lstTwitterStatus;
	}

	/**
	 * ユーザのタイムラインの数を取得する<br>
	 *
	 * @param lngStatusId ステータスID
	 * @return TwitterStatusの数
	 */
	public int getTwitterTimelineCount(long lngStatusId)
	{
		int intRet = 0;

		try{
			if (mTwitter != null)
			{
				Paging paging = new Paging();
				// With -1, no count is set, so the Paging default page size applies.
				if(lngStatusId != -1)
				{
					paging.setSinceId(lngStatusId);
						paging.setCount(200);
				}
				ResponseList<Status> lstStatus = mTwitter.getHomeTimeline(paging);
				// The size of a single page, so with a since-id it is at most 200.
				intRet = lstStatus.size();
			}
		}
		catch(TwitterException e)
		{
			Log.e("ERROR",e.getMessage());
		}
		return intRet;
	}

	/**
	 * ユーザのツイートを行う<br>
	 *
	 * @param strTweet つぶやき
	 * @return 投稿できたらtrue
	 */
	public boolean tweet(String strTweet)
	{
		try{
			// A NullPointerException from a null mTwitter is also caught below and reported as
			// false.
			mTwitter.updateStatus(strTweet);
		}
		catch(Exception e)
		{
			Log.e("ERROR",e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * ユーザのリプライを行う<br>
	 *
	 * @param strTweet つぶやき
	 * @param lngStatusId ステータスID
	 * @return 投稿できたらtrue
	 */
	public boolean replyTwitter(String strTweet, long lngStatusId)
	{
		try{
			StatusUpdate up = new StatusUpdate(strTweet);
			// Marks the post as a reply to lngStatusId; the update activity passes 0 when it
			// received no status id.
			up.setInReplyToStatusId(lngStatusId);
			mTwitter.updateStatus(up);
		}
		catch(Exception e)
		{
			Log.e("ERROR",e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * ユーザのリツイートを行う<br>
	 *
	 * @param lngStatusId ステータスID
	 */
	public void retweet(long lngStatusId)
	{
		try {
			// Only TwitterException is caught, and the caller gets no success or failure result.
			mTwitter.retweetStatus(lngStatusId);
		} catch (TwitterException e) {
			e.printStackTrace();
		}
	}
}
