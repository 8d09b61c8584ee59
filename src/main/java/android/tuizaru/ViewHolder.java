/*
 * Holds one list row's screen name, text, date and image views, plus a content flag.
 */
package android.tuizaru;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * ViewHolderクラス<br>
 * 画面表示部品を格納する
 *
 */
public class ViewHolder {
	TextView screenName;
	TextView text;
	TextView date;
	ImageView image;
	int contentFlag;
}
