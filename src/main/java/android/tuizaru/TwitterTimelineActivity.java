/*
 * Screen that signs in through the browser, then lists the home timeline with buttons to compose
 * and refresh. onCreate builds a row adapter over lstTwitterStatus and launches the authorization
 * URL. onNewIntent takes the callback URI, keeps the two tokens, calls tUtil.createTwitterInstance
 * and loads the first page. Refresh, row tap and long press all rely on that sign-in: the list is
 * kept newest first, so index 0 holds the id used as the since marker. createUpdateIntent copies
 * the stored tokens into every compose Intent.
 */
package android.tuizaru;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TwitterTimelineActivityクラス
 *
 * OAuth認証を行い、ホームのタイムラインを表示する
 *
 *
 */
public class TwitterTimelineActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	// TwitterUtilクラスのインスタンス作成
	private TwitterUtil tUtil = new TwitterUtil();
	/**
	 * [0]がアクセストークン、[1]が秘密鍵
	 */
	private String[] aryAccessToken = new String[2];
	/**
	 * 表示中のステータス（先頭が最新）
	 */
	private List<TwitterStatus> lstTwitterStatus = new ArrayList<TwitterStatus>();
	/**
	 * Backed directly by lstTwitterStatus, so every change to that list must be followed by
	 * notifyDataSetChanged before the rows update.
	 */
	private ArrayAdapter<TwitterStatus> adpTimeline;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_timeline);

		// Resource id 0 is passed because getView is overridden and inflates twitter_timeline_row
		// itself, so the adapter's own inflation is never reached.
		adpTimeline = new ArrayAdapter<TwitterStatus>(this, 0, lstTwitterStatus)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				ViewHolder holder;
				// Recycled rows reuse the ViewHolder kept in their tag, so findViewById runs only
				// once per inflated row.
				if(convertView == null)
				{
					convertView = getLayoutInflater().inflate(R.layout.twitter_timeline_row, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView)convertView.findViewById(R.id.imgProfile);
					holder.screenName = (TextView)convertView.findViewById(R.id.lblScreenName);
					holder.text = (TextView)convertView.findViewById(R.id.lblText);
					holder.date = (TextView)convertView.findViewById(R.id.lblDate);
					convertView.setTag(holder);
				}
				else
				{
					holder = (ViewHolder)convertView.getTag();
				}
				TwitterStatus entTwitterStatus = getItem(position);
				holder.image.setImageBitmap(entTwitterStatus.getProfileImage());
				holder.screenName.setText(entTwitterStatus.getUser().getScreenName());
				holder.text.setText(entTwitterStatus.getText());
				holder.date.setText(entTwitterStatus.getCreatedAt().toString());
				return convertView;
			}
		};
		ListView lstTimeline = (ListView)findViewById(R.id.lstTimeline);
		lstTimeline.setAdapter(adpTimeline);
		lstTimeline.setOnItemClickListener(this);
		lstTimeline.setOnItemLongClickListener(this);
		findViewById(R.id.btnTweet).setOnClickListener(this);
		findViewById(R.id.btnRefresh).setOnClickListener(this);

		// 認証用のURLをブラウザで開く（戻りはonNewIntent）
		String strUrl = tUtil.getOAuthURL();
		// With no URL nothing is launched, and the timeline stays empty until a callback intent
		// arrives.
		if(strUrl != null)
		{
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl)));
		}
	}

	/**
	 * 認証後のコールバック（myapp://sample）を受け取り、タイムラインを表示する
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		String[] aryToken = tUtil.setAccessToken(intent.getData());
		// A rejected callback gives {null, null}, as TwitterUtilTest checks, and the earlier
		// tokens and list are then left as they were.
		if(aryToken[0] != null)
		{
			aryAccessToken = aryToken;
			tUtil.createTwitterInstance(aryAccessToken[0], aryAccessToken[1]);
			// -1 means no since id, the same marker onClick uses when the list is empty.
			lstTwitterStatus.addAll(tUtil.getTwitterTimeline(-1));
			adpTimeline.notifyDataSetChanged();
		}
	}

	/**
	 * ツイートボタン・更新ボタン
	 */
	public void onClick(View v)
	{
		if(v.getId() == R.id.btnTweet)
		{
			startActivity(createUpdateIntent());
			return;
		}
		// 表示中の最新ステータスID（表示なしは-1）
		long lngStatusId = -1;
		if(!lstTwitterStatus.isEmpty())
		{
			lngStatusId = lstTwitterStatus.get(0).getId();
		}
		// For example, if the top row has id 42, only statuses newer than 42 are counted and
		// fetched; an empty list sends -1 instead.
		if(tUtil.getTwitterTimelineCount(lngStatusId) > 0)
		{
			// Inserting at 0 puts the newer statuses above the old ones, so get(0) stays the since
			// marker for the next refresh.
			lstTwitterStatus.addAll(0, tUtil.getUpdateTwitterTimeline(lngStatusId));
			adpTimeline.notifyDataSetChanged();
		}
	}

	/**
	 * 行をタップするとそのステータスへのリプライ画面を開く
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		TwitterStatus entTwitterStatus = lstTwitterStatus.get(position);
		Intent intent = createUpdateIntent();
		// GroupId 0 with Statusid and the prefilled "@name " text makes the compose screen a
		// reply; the tweet button sends none of the three.
		intent.putExtra("GroupId", 0);
		intent.putExtra("Statusid", entTwitterStatus.getId());
		intent.putExtra("Text", "@" + entTwitterStatus.getUser().getScreenName() + " ");
		startActivity(intent);
	}

	/**
	 * 行を長押しするとそのステータスをリツイートする
	 */
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
	{
		tUtil.retweet(lstTwitterStatus.get(position).getId());
		// Returning true consumes the long press, so no item click follows and the reply screen
		// does not open.
		return true;
	}

	/**
	 * アクセストークンを付けた投稿画面のIntentを作成する
	 *
	 * @return Intent
	 */
	private Intent createUpdateIntent()
	{
		// Before sign-in both tokens are still null and are passed on as null.
		Intent intent = new Intent(this, TwitterUpdateActivity.class);
		intent.putExtra("TwitterAccessToken", aryAccessToken[0]);
		intent.putExtra("TwitterAccessTokenSecret", aryAccessToken[1]);
		return intent;
	}
}
