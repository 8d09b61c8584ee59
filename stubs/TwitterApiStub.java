/*
 * Twitter REST API v1 のスタンドイン（本物の API は廃止済みで、このマシンからは届かない）。
 * TwitterUtil が twitter4j 2.2.6 経由で送るリクエストだけを、状態をメモリに持って処理する。
 * OAuth の署名は確かめず、サインイン（/oauth/authorize）はすぐに承認してコールバックへ戻す。
 * 単体での起動: java stubs/TwitterApiStub.java PORT（プロジェクトのルートから）
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TwitterApiStubクラス<br>
 * OAuth と statuses の API をメモリ上の状態で処理する
 *
 */
public class TwitterApiStub implements HttpHandler
{
	private static final Pattern RETWEET = Pattern.compile("/1/statuses/retweet/(\\d+)\\.json");
	// リクエストトークン → コールバック
	private final Map<String, String> mapCallback = new HashMap<String, String>();
	private final Set<String> setVerifier = new HashSet<String>();
	// アクセストークン → {ユーザーのJSON, screen_name}
	private final Map<String, String[]> mapUser = new HashMap<String, String[]>();
	// ステータスID → {JSON, screen_name, text}
	private final TreeMap<Long, String[]> mapStatus = new TreeMap<Long, String[]>();
	private long lngNextId = 1;

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}

	/**
	 * 127.0.0.1 の指定ポート（0は空きポート）で起動する
	 *
	 * @param intPort ポート
	 * @return 起動したサーバ
	 */
	public static HttpServer start(int intPort) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", intPort), 0);
		server.createContext("/", new TwitterApiStub());
		server.start();
		return server;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		String strPath = ex.getRequestURI().getPath();
		// クエリ、フォーム、Authorizationヘッダの値をまとめて読む
		Map<String, String> mapParam = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), "&", mapParam);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), "&", mapParam);
		parse(ex.getRequestHeaders().getFirst("Authorization"), ",", mapParam);
		String strToken = mapParam.get("oauth_token");
		String[] aryUser = mapUser.get(strToken);
		Matcher m = RETWEET.matcher(strPath);

		if(strPath.equals("/oauth/request_token"))
		{
			strToken = UUID.randomUUID().toString();
			mapCallback.put(strToken, mapParam.get("oauth_callback"));
			send(ex, 200, "oauth_token=" + strToken + "&oauth_token_secret=" + UUID.randomUUID() + "&oauth_callback_confirmed=true");
		}
		else if(strPath.equals("/oauth/authorize") && mapCallback.containsKey(strToken))
		{
			String strVerifier = UUID.randomUUID().toString();
			setVerifier.add(strVerifier);
			ex.getResponseHeaders().add("Location", mapCallback.get(strToken) + "?oauth_token=" + strToken + "&oauth_verifier=" + strVerifier);
			send(ex, 302, "");
		}
		else if(strPath.equals("/oauth/access_token") && setVerifier.remove(mapParam.get("oauth_verifier")))
		{
			long lngUserId = lngNextId++;
			strToken = lngUserId + "-" + UUID.randomUUID();
			String strUserJson = "{\"id\":" + lngUserId + ",\"name\":\"User " + lngUserId + "\",\"screen_name\":\"user" + lngUserId
					+ "\",\"profile_image_url\":\"http://" + ex.getRequestHeaders().getFirst("Host") + "/profile.png\"}";
			mapUser.put(strToken, new String[] { strUserJson, "user" + lngUserId });
			send(ex, 200, "oauth_token=" + strToken + "&oauth_token_secret=" + UUID.randomUUID() + "&user_id=" + lngUserId + "&screen_name=user" + lngUserId);
		}
		else if(strPath.equals("/profile.png"))
		{
			send(ex, 200, Files.readAllBytes(Paths.get("stubs", "profile.png")));
		}
		else if(aryUser == null)
		{
			send(ex, 401, "{\"error\":\"Could not authenticate you.\"}");
		}
		else if(strPath.equals("/1/statuses/home_timeline.json"))
		{
			// 新しい順に、since_id より後のものを count 件まで
			int intCount = Integer.parseInt(mapParam.getOrDefault("count", "20"));
			StringBuilder sb = new StringBuilder();
			for(String[] aryStatus : mapStatus.tailMap(Long.parseLong(mapParam.getOrDefault("since_id", "0")), false).descendingMap().values())
			{
				if(intCount-- <= 0)
				{
					break;
				}
				sb.append(sb.length() == 0 ? "" : ",").append(aryStatus[0]);
			}
			send(ex, 200, "[" + sb + "]");
		}
		else if(strPath.equals("/1/statuses/update.json"))
		{
			// No 140-character limit and no duplicate-text rejection, both of which Twitter's v1
			// update applied.
			String strReplyId = mapParam.get("in_reply_to_status_id");
			String[] aryReply = strReplyId == null ? null : mapStatus.get(Long.parseLong(strReplyId));
			send(ex, 200, addStatus(aryUser, mapParam.get("status"), aryReply == null ? ""
					: ",\"in_reply_to_status_id\":" + strReplyId + ",\"in_reply_to_screen_name\":" + quote(aryReply[1])));
		}
		else if(m.matches() && mapStatus.containsKey(Long.parseLong(m.group(1))))
		{
			String[] aryStatus = mapStatus.get(Long.parseLong(m.group(1)));
			send(ex, 200, addStatus(aryUser, "RT @" + aryStatus[1] + ": " + aryStatus[2], ",\"retweeted_status\":" + aryStatus[0]));
		}
		else
		{
			send(ex, 404, "{\"error\":\"Not found\"}");
		}
	}

	/**
	 * ステータスを保存する
	 *
	 * @return ステータスのJSON
	 */
	private String addStatus(String[] aryUser, String strText, String strExtra)
	{
		long lngId = lngNextId++;
		String strDate = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH).format(new Date());
		String strJson = "{\"id\":" + lngId + ",\"text\":" + quote(strText) + ",\"created_at\":\"" + strDate
				+ "\",\"source\":\"web\",\"user\":" + aryUser[0] + strExtra + "}";
		mapStatus.put(lngId, new String[] { strJson, aryUser[1], strText });
		return strJson;
	}

	/**
	 * key=value を区切り文字で分け、デコードして格納する（OAuth ヘッダの引用符は外す）
	 */
	private static void parse(String strText, String strSeparator, Map<String, String> mapParam)
	{
		if(strText == null)
		{
			return;
		}
		for(String strPair : strText.replaceFirst("^OAuth ", "").split(strSeparator))
		{
			String[] aryPair = strPair.trim().split("=", 2);
			if(aryPair.length == 2)
			{
				mapParam.put(aryPair[0], URLDecoder.decode(aryPair[1].replace("\"", ""), StandardCharsets.UTF_8));
			}
		}
	}

	private static String quote(String strText)
	{
		StringBuilder sb = new StringBuilder("\"");
		for(char c : strText.toCharArray())
		{
			sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int)c) : String.valueOf(c));
		}
		return sb.append('"').toString();
	}

	private static void send(HttpExchange ex, int intCode, String strBody) throws IOException
	{
		send(ex, intCode, strBody.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int intCode, byte[] aryBody) throws IOException
	{
		ex.sendResponseHeaders(intCode, aryBody.length == 0 ? -1 : aryBody.length);
		ex.getResponseBody().write(aryBody);
		ex.close();
	}
}
