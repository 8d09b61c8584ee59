/*
 * Robolectric tests for the compose screen TwitterUpdateActivity, started with access-token extras
 * from a fresh sign-in. After the update button is pressed, each test checks that the activity is
 * finishing. It then reads the newest status back through the same TwitterUtil to confirm its text
 * and in-reply-to id. The reply test repeats its checks for GroupId 0 and 1, each time replying to
 * a status that a newly signed-in second user posted first.
 */
package android.tuizaru;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * TwitterUpdateActivityのテスト（ツイート・リプライの投稿）
 */
@RunWith(RobolectricTestRunner.class)
public class TwitterUpdateActivityTest
{
	/**
	 * start signs this same client in again on every call, and the reply test reads replies back
	 * through it.
	 */
	private TwitterUtil tUtil = new TwitterUtil();

	/**
	 * アクセストークンを付けて投稿画面を開く
	 */
	private TwitterUpdateActivity start(Intent intent) throws IOException
	{
		String[] aryAccessToken = TwitterUtilTest.signIn(tUtil);
		intent.putExtra("TwitterAccessToken", aryAccessToken[0]);
		intent.putExtra("TwitterAccessTokenSecret", aryAccessToken[1]);
		return Robolectric.buildActivity(TwitterUpdateActivity.class, intent).setup().get();
	}

	@Test
	public void tweetWithoutGroupId() throws IOException
	{
		TwitterUpdateActivity activity = start(new Intent());
		Button btnUpdate = (Button)activity.findViewById(R.id.btnUpdate);
		assertEquals(activity.getString(R.string.tweet), btnUpdate.getText().toString());
		((EditText)activity.findViewById(R.id.txtEdit)).setText("ツイート");
		btnUpdate.performClick();
		assertTrue(activity.isFinishing());
		TwitterStatus entStatus = tUtil.getUpdateTwitterTimeline(-1).get(0);
		assertEquals("ツイート", entStatus.getText());
		// -1 as the in-reply-to id means the status answers no other status.
		assertEquals(-1, entStatus.getInReplyToStatusId());
		// サインイン前など投稿に失敗したときは閉じずに入力を残す
		activity = Robolectric.buildActivity(TwitterUpdateActivity.class, new Intent()).setup().get();
		activity.findViewById(R.id.btnUpdate).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void replyWithGroupIdCountsLeftCharacters() throws IOException
	{
		// Both GroupId values must give the reply label and the counter; only 0 is also checked
		// for cursor position and a negative count.
		for(int intGroupId = 0; intGroupId <= 1; intGroupId++)
		{
			TwitterUtil tOther = new TwitterUtil();
			TwitterUtilTest.signIn(tOther);
			tOther.tweet("元のツイート");
			TwitterStatus entStatus = tOther.getUpdateTwitterTimeline(-1).get(0);
			String strText = "@" + entStatus.getUser().getScreenName() + " ";
			Intent intent = new Intent().putExtra("GroupId", intGroupId).putExtra("Statusid", entStatus.getId()).putExtra("Text", strText);
			TwitterUpdateActivity activity = start(intent);
			Button btnUpdate = (Button)activity.findViewById(R.id.btnUpdate);
			EditText txtEdit = (EditText)activity.findViewById(R.id.txtEdit);
			TextView lblCount = (TextView)activity.findViewById(R.id.lblCount);
			assertEquals(activity.getString(R.string.reply), btnUpdate.getText().toString());
			// For example, a 7-character prefix such as "@user2 " should give あと133文字.
			assertEquals("あと" + (140 - strText.length()) + "文字", lblCount.getText().toString());
			if(intGroupId == 0)
			{
				// The cursor is expected right after the prefilled prefix.
				assertEquals(strText.length(), txtEdit.getSelectionStart());
				// Builds 141 'a' characters, one more than the limit, so the counter must show -1
				// rather than stop at 0.
				txtEdit.setText(new String(new char[141]).replace('\0', 'a'));
				assertEquals("あと-1文字", lblCount.getText().toString());
			}
			txtEdit.setText(strText + "返信");
			btnUpdate.performClick();
			assertTrue(activity.isFinishing());
			TwitterStatus entReply = tUtil.getUpdateTwitterTimeline(-1).get(0);
			assertEquals(strText + "返信", entReply.getText());
			// The reply must point at the original status id passed in as Statusid.
			assertEquals(entStatus.getId(), entReply.getInReplyToStatusId());
		}
	}
}
