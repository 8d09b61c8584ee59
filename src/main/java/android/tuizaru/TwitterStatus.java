/*
 * Wraps a twitter4j Status together with a profile image bitmap, so a timeline entry carries both
 * the tweet and its icon. Each Status method forwards to the wrapped status, and the bitmap is
 * kept separately. setStatus must be called before any Status getter; until then entStatus is null
 * and every getter throws NullPointerException. TwitterUtil builds one instance per fetched status
 * by calling setStatus and then setProfileImage with the downloaded icon.
 */
package android.tuizaru;

import android.graphics.Bitmap;

import java.util.Date;

import twitter4j.Annotations;
import twitter4j.GeoLocation;
import twitter4j.HashtagEntity;
import twitter4j.MediaEntity;
import twitter4j.Place;
import twitter4j.RateLimitStatus;
import twitter4j.Status;
import twitter4j.URLEntity;
import twitter4j.User;
import twitter4j.UserMentionEntity;

/**
 * TwitterStatusクラス<br>
 * Twitterから取得したステータスを管理する
 *
 */
public class TwitterStatus implements Status {

	private static final long serialVersionUID = -4529536041238806475L;
	/**
	 * Holds the delegate for every Status override below; it stays null until setStatus is called.
	 */
	private Status entStatus = null;	// Status
	/**
	 * Set only through setProfileImage; stays null until then, and getProfileImage returns
	 * whatever was last stored.
	 */
	private Bitmap bmpProfileImage = null;	// プロフィールイメージ

	/**
	 * ステータスを設定する<br>
	 *
	 * @param entStatus ステータス
	 */
	public void setStatus(Status entStatus)
	{
		this.entStatus = entStatus;
	}

	/**
	 * プロフィールイメージを設定する<br>
	 *
	 * @param bmpProfileImage プロフィールイメージ
	 */
	public void setProfileImage(Bitmap bmpProfileImage)
	{
		this.bmpProfileImage = bmpProfileImage;
	}

	/**
	 * プロフィールイメージを取得する<br>
	 *
	 * @return プロフィールイメージ
	 */
	 public Bitmap getProfileImage()
	 {
		 return bmpProfileImage;
	 }

	@Override
	public int getAccessLevel()
	{
		// This and the following overrides return the wrapped status's value unchanged, so their
		// behavior is entirely that of the twitter4j object.
		return entStatus.getAccessLevel();
	}

	@Override
	public RateLimitStatus getRateLimitStatus()
	{
		return entStatus.getRateLimitStatus();
	}

	@Override
	public HashtagEntity[] getHashtagEntities()
	{
		return entStatus.getHashtagEntities();
	}

	@Override
	public MediaEntity[] getMediaEntities()
	{
		return entStatus.getMediaEntities();
	}

	@Override
	public URLEntity[] getURLEntities()
	{
		return entStatus.getURLEntities();
	}

	@Override
	public UserMentionEntity[] getUserMentionEntities()
	{
		return entStatus.getUserMentionEntities();
	}

	@Override
	public Annotations getAnnotations()
	{
		return entStatus.getAnnotations();
	}

	@Override
	public long[] getContributors()
	{
		return entStatus.getContributors();
	}

	@Override
	public Date getCreatedAt()
	{
		return entStatus.getCreatedAt();
	}

	@Override
	public GeoLocation getGeoLocation()
	{
		return entStatus.getGeoLocation();
	}

	@Override
	public long getId()
	{
		return entStatus.getId();
	}

	@Override
	public String getInReplyToScreenName()
	{
		return entStatus.getInReplyToScreenName();
	}

	@Override
	public long getInReplyToStatusId()
	{
		return entStatus.getInReplyToStatusId();
	}

	@Override
	public long getInReplyToUserId()
	{
		return entStatus.getInReplyToUserId();
	}

	@Override
	public Place getPlace()
	{
		return entStatus.getPlace();
	}

	@Override
	public long getRetweetCount()
	{
		return entStatus.getRetweetCount();
	}

	@Override
	public Status getRetweetedStatus()
	{
		// Returns the raw twitter4j Status, not a TwitterStatus, so the retweeted original carries
		// no profile image.
		return entStatus.getRetweetedStatus();
	}

	@Override
	public String getSource()
	{
		return entStatus.getSource();
	}

	@Override
	public String getText()
	{
		return entStatus.getText();
	}

	@Override
	public User getUser()
	{
		return entStatus.getUser();
	}

	@Override
	public boolean isFavorited()
	{
		return entStatus.isFavorited();
	}

	@Override
	public boolean isRetweet()
	{
		return entStatus.isRetweet();
	}

	@Override
	public boolean isRetweetedByMe()
	{
		return entStatus.isRetweetedByMe();
	}

	@Override
	public boolean isTruncated()
	{
		return entStatus.isTruncated();
	}

	@Override
	public int compareTo(Status o)
	{
		// Ordering is that of the wrapped status compared against o, so sorting TwitterStatus
		// lists behaves like sorting the underlying statuses.
		return entStatus.compareTo(o);
	}
}
