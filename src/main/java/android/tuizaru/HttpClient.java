/*
 * Opens the URL as a blocking stream and decodes it with BitmapFactory, closing the stream in
 * finally. Any exception is logged and gives null, as does data that BitmapFactory cannot decode.
 */
package android.tuizaru;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.URL;

/**
 * HttpClientクラス<br>
 * HTTPで画像を取得する
 *
 */
public class HttpClient {

	/**
	 * 画像を取得する<br>
	 *
	 * @param strUrl 画像のURL
	 * @return 画像（取得できない場合はnull）
	 */
	public static Bitmap getImage(String strUrl)
	{
		Bitmap bmpRet = null;
		try{
			InputStream in = new URL(strUrl).openStream();
			try{
				bmpRet = BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch(Exception e)
		{
			Log.e("ERROR",e.getMessage());
		}
		return bmpRet;
	}
}
