/*
 * Robolectric tests that drive TwitterTimelineActivity against the local server started through
 * TwitterUtilTest. Before each test, a second user (tOther) posts one status. The activity is then
 * built and the ACTION_VIEW intent it starts is caught. Following that authorization URL gives the
 * callback URI, which is delivered with newIntent, and the rows are laid out. Each test then acts
 * on row 0, the newest status, and checks the row views, the started Intent, or what tOther reads
 * back from the server.
 */
package android.tuizaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * TwitterTimelineActivityのテスト（サインイン、タイムライン、更新、リプライ、リツイート）
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterTimelineActivityTest
{
	/**
	 * A separately signed-in client acting as another user, used to post and read statuses outside
	 * the activity.
	 */
	private TwitterUtil tOther = new TwitterUtil();
	private TwitterTimelineActivity activity;
	private ListView lstTimeline;

	/**
	 * 他のユーザが1件つぶやいた後、起動してブラウザのようにサインインする
	 */
	@Before
	public void signIn() throws IOException
	{
		TwitterUtilTest.signIn(tOther);
		tOther.tweet("タイムライン");
		ActivityController<TwitterTimelineActivity> controller = Robolectric.buildActivity(TwitterTimelineActivity.class).setup();
		activity = controller.get();
		// Popping the browser intent here means later getNextStartedActivity calls see only the
		// intents the test itself causes.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// Sent through the controller so that onNewIntent runs on the activity that already
		// exists.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, TwitterUtilTest.authorize(intent.getDataString())));
		lstTimeline = (ListView)activity.findViewById(R.id.lstTimeline);
		// Robolectric lays out no child rows until populateItems, so getChildAt(0) would be null
		// without it.
		shadowOf(lstTimeline).populateItems();
	}

	private String text(int intId)
	{
		return ((TextView)lstTimeline.getChildAt(0).findViewById(intId)).getText().toString();
	}

	@Test
	public void signInShowsTimelineRows()
	{
		TwitterStatus entStatus = (TwitterStatus)lstTimeline.getItemAtPosition(0);
		assertEquals("タイムライン", text(R.id.lblText));
		assertEquals(entStatus.getUser().getScreenName(), text(R.id.lblScreenName));
		assertEquals(entStatus.getCreatedAt().toString(), text(R.id.lblDate));
		assertNotNull(entStatus.getProfileImage());
		ImageView imgProfile = (ImageView)lstTimeline.getChildAt(0).findViewById(R.id.imgProfile);
		// assertSame requires the row to show the very Bitmap object the status holds.
		assertSame(entStatus.getProfileImage(), ((BitmapDrawable)imgProfile.getDrawable()).getBitmap());
	}

	@Test
	public void refreshShowsNewStatusOnTop()
	{
		int intCount = lstTimeline.getCount();
		tOther.tweet("新しいツイート");
		// Refresh fetches only statuses newer than row 0, so exactly one row is added, and it goes
		// on top.
		activity.findViewById(R.id.btnRefresh).performClick();
		shadowOf(lstTimeline).populateItems();
		assertEquals("新しいツイート", text(R.id.lblText));
		assertEquals(intCount + 1, lstTimeline.getCount());
	}

	@Test
	public void tweetButtonAndRowOpenComposeScreen()
	{
		activity.findViewById(R.id.btnTweet).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		String strAccessToken = intent.getStringExtra("TwitterAccessToken");
		assertEquals(TwitterUpdateActivity.class.getName(), intent.getComponent().getClassName());
		// The tweet button sets no GroupId, so the default -1 comes back.
		assertEquals(-1, intent.getIntExtra("GroupId", -1));
		assertNotNull(intent.getStringExtra("TwitterAccessTokenSecret"));

		TwitterStatus entStatus = (TwitterStatus)lstTimeline.getItemAtPosition(0);
		View row = lstTimeline.getChildAt(0);
		// Routed to onItemClick with position 0, giving a reply intent for the top status.
		lstTimeline.performItemClick(row, 0, row.getId());
		intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(0, intent.getIntExtra("GroupId", -1));
		assertEquals(entStatus.getId(), intent.getLongExtra("Statusid", 0));
		assertEquals("@" + entStatus.getUser().getScreenName() + " ", intent.getStringExtra("Text"));
		// Both intents carry the same token because createUpdateIntent reads the one array stored
		// at sign-in.
		assertEquals(strAccessToken, intent.getStringExtra("TwitterAccessToken"));
	}

	@Test
	public void longPressRetweets()
	{
		TwitterStatus entStatus = (TwitterStatus)lstTimeline.getItemAtPosition(0);
		lstTimeline.getChildAt(0).performLongClick();
		// The retweet is the newest status tOther can read, and its retweeted_status must be the
		// long-pressed one.
		assertEquals(entStatus.getId(), tOther.getUpdateTwitterTimeline(-1).get(0).getRetweetedStatus().getId());
	}
}
