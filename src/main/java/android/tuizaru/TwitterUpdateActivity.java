/*
 * Screen for composing and posting a tweet or a reply. onCreate reads the group id, status id,
 * initial text and access token pair from the launching Intent, and creates the Twitter client
 * through TwitterUtil. It labels the button by group and shows a remaining-character counter that
 * is refreshed on every text change. onClick posts a reply for groups 0 and 1 and a plain tweet
 * otherwise. It finishes on success; on failure it shows a toast and keeps the typed text.
 */
package android.tuizaru;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * TwitterUpdateActivityクラス
 *
 * ツイート・リプライの投稿を行う
 *
 *
 */
public class TwitterUpdateActivity extends Activity implements View.OnClickListener
{
	private TextView lblCount;
	private EditText txtEdit;
	// TwitterUtilクラスのインスタンス作成
	private TwitterUtil tUtil = new TwitterUtil();
	/**
	 * Stays -1 when the Intent has no GroupId extra, which selects the plain tweet branch in both
	 * switches.
	 */
	int intGroupId = -1;
	/**
	 * Id of the status being replied to; it is 0 when the extra is absent and is passed as is to
	 * replyTwitter.
	 */
	long lngStatusId = 0;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_update);
		// アクティビティ呼び出し時のIntentを取り出す
		Intent intent = getIntent();

		lblCount = (TextView)findViewById(R.id.lblCount);
		txtEdit = (EditText)findViewById(R.id.txtEdit);

		// グループID
		intGroupId = intent.getIntExtra("GroupId", -1);
		// ステータスid
		lngStatusId = intent.getLongExtra("Statusid", 0);
		// 表示テキスト
		String strText = intent.getStringExtra("Text");
		// An absent Text extra becomes empty, so the length calls below and the counter start from
		// 0 instead of throwing.
		if(strText ==null)
		{
			strText = "";
		}
		txtEdit.setText(strText);
		// アクセストークン
		String strAccessToken = intent.getStringExtra("TwitterAccessToken");
		// アクセストークン秘密鍵
		String strAccessTokenSecret = intent.getStringExtra("TwitterAccessTokenSecret");

		// Must run before onClick, because tweet and replyTwitter post through the Twitter
		// instance created here.
		tUtil.createTwitterInstance(strAccessToken, strAccessTokenSecret);

		Button btnUpdate = (Button) findViewById(R.id.btnUpdate);
		// GroupIDよって処理を判断する
		switch(intGroupId)
		{
			// ホームの場合
			case 0:
				// Editボックスのカーソル位置を末尾にする
				int intTextLength = strText.length();
				// Places the cursor after any prefilled text; for example, 6 prefilled characters
				// put the cursor at index 6.
				txtEdit.setSelection(intTextLength);
				btnUpdate.setText(R.string.reply);
				break;
			// リプライの場合
			case 1:
				btnUpdate.setText(R.string.reply);
				break;
			default:
				btnUpdate.setText(R.string.tweet);
				break;
		}
		btnUpdate.setOnClickListener(this);

		// The counter is 140 minus the text length; for example, 10 characters show "あと130文字", and
		// more than 140 characters give a negative number.
		int intInputLength = 140 - strText.length();
		lblCount.setText("あと" + String.valueOf(intInputLength) + "文字");

		// 文字数を変えたときに残り文字数表示を変える
		txtEdit.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable s) { }
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after){ }
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count){
					if(lblCount != null)
					{
						// Recomputed from the whole current text s on each change, not from the
						// start, before or count arguments.
						int intInputLength = 140 - s.length();
						lblCount.setText("あと" + String.valueOf(intInputLength) + "文字");
					}
				}
			});
	}


     /**
     * {@inheritDoc}
     */
     public void onClick(View v){

    	 String strTweet = txtEdit.getText().toString();
    	 boolean blnResult;
    	 // GroupIDよって処理を判断する
 		switch(intGroupId)
		{
 			// リプライの場合
			case 0:
			// Groups 0 and 1 both post as a reply to lngStatusId; the other groups fall to a plain
			// tweet.
			case 1:
	    		blnResult = tUtil.replyTwitter(strTweet, lngStatusId);
		        break;
			default:
	    		// ツイートを行う
	    		blnResult = tUtil.tweet(strTweet);
				break;
		}
		// 投稿に失敗したときは入力を残したまま知らせる
		if(!blnResult)
		{
			Toast.makeText(this, "投稿に失敗しました", Toast.LENGTH_LONG).show();
			return;
		}
		// The activity closes only after a successful post.
		finish();
     }
}
