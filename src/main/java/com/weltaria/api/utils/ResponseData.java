/*
 * Holds one ad response as a mutable bean whose getters and setters store and return values
 * without checks. Strings start as empty text, except adType "1", bgcolor "#FFFFFF" and adDeepLink
 * null. The three maps start as null. DownLoadUtils reads downloadPackageName from it and passes
 * the whole object to TrackUtils when reporting.
 */
package com.weltaria.api.utils;

import java.util.Map;

public class ResponseData
{
	private String url = "";
	private String logoUrl = "";
	private String adType = "1";
	private String Title = "";
	private String Subhead = "";
	private String Text = "";
	private String actionType = "";
	private String bgcolor = "#FFFFFF";
	/**
	 * 5 * 1000 evaluates to 5000.
	 */
	private int countDown = 5 * 1000;
	private String iconUrl = "";
	private String htmlUrl = "";
	/**
	 * These are Boolean wrappers, so a getter returns null if its setter was given null; callers
	 * that unbox must allow for that.
	 */
	private Boolean hiddenCountDown = false;
	private Boolean isClickClose = false;
	private Boolean isShowWebView = true;
	private Boolean isShowCloseButton = false;
	/**
	 * The maps stay null until set, and setters keep the given map object itself, so later changes
	 * to it show through the getters.
	 */
	private Map<String, Object> urlAction;
	private Map<String, Object> tracking;
	private Map<String, Object> DLtracking;
	private Boolean isDeBug = false;
	private int closeType = 0;
	private boolean clickRquestNext = true;
	/**
	 * Unlike the other strings, this one defaults to null.
	 */
	private String adDeepLink = null;
	private boolean showDownloadConfirm = false;
	private int clickPositionType = 0;
    /**
     * The sizes default to 0 and change only through their setters.
     */
    private int width;
	private int height;
	private int closeBtnWdith;
	private int closeBtnHeight;
    /**
     * downloadAPK checks whether this package is installed to choose between launching the app and
     * downloading it.
     */
    private String downloadPackageName = "";
	
	public int getWidth() {
		return width;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	
	public int getCloseBtnWdith() {
		return closeBtnWdith;
	}
	public void setCloseBtnWdith(int width) {
		this.closeBtnWdith = width;
	} 
	public int getCloseBtnHeight() {
		return closeBtnHeight;
	}
	public void setCloseBtnHeight(int height) {
		this.closeBtnHeight = height;
	}	
	
	
	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getLogoUrl()
	{
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl)
	{
		this.logoUrl = logoUrl;
	}

	public String getAdType()
	{
		return adType;
	}

	public void setAdType(String adType)
	{
		this.adType = adType;
	}

	public Map<String, Object> getUrlAction()
	{
		return urlAction;
	}

	public void setUrlAction(Map<String, Object> urlAction)
	{
		this.urlAction = urlAction;
	}

	public Map<String, Object> getTracking()
	{
		return tracking;
	}

	public void setTracking(Map<String, Object> tracking)
	{
		this.tracking = tracking;
	}

	public Map<String, Object> getDLtracking()
	{
		return DLtracking;
	}

	public void setDLtracking(Map<String, Object> dLtracking)
	{
		DLtracking = dLtracking;
	}
	
	public String getTitle()
	{
		return Title;
	}

	public void setTitle(String title)
	{
		Title = title;
	}

	public String getSubhead()
	{
		return Subhead;
	}

	public void setSubhead(String subhead)
	{
		Subhead = subhead;
	}

	public String getText()
	{
		return Text;
	}

	public void setText(String text)
	{
		Text = text;
	}

	public String getActionType()
	{
		return actionType;
	}

	public void setActionType(String actionType)
	{
		this.actionType = actionType;
	}

	public String getBgcolor()
	{
		return bgcolor;
	}

	public void setBgcolor(String bgcolor)
	{
		this.bgcolor = bgcolor;
	}

	public int getCountDown()
	{
		return countDown;
	}

	public void setCountDown(int countDown)
	{
		this.countDown = countDown;
	}

	public String getIconUrl()
	{
		return iconUrl;
	}

	public void setIconUrl(String iconUrl)
	{
		this.iconUrl = iconUrl;
	}

	public String getHtmlUrl()
	{
		return htmlUrl;
	}

	public void setHtmlUrl(String htmlUrl)
	{
		this.htmlUrl = htmlUrl;
	}

	public Boolean getHiddenCountDown()
	{
		return hiddenCountDown;
	}

	public void setHiddenCountDown(Boolean hiddenCountDown)
	{
		this.hiddenCountDown = hiddenCountDown;
	}

	public Boolean getIsClickClose()
	{
		return isClickClose;
	}

	public void setIsClickClose(Boolean isClickClose)
	{
		this.isClickClose = isClickClose;
	}

	public Boolean getIsShowWebView()
	{
		return isShowWebView;
	}

	public void setIsShowWebView(Boolean isShowWebView)
	{
		this.isShowWebView = isShowWebView;
	}

	public Boolean getIsShowCloseButton()
	{
		return isShowCloseButton;
	}

	public void setIsShowCloseButton(Boolean isShowCloseButton)
	{
		this.isShowCloseButton = isShowCloseButton;
	}
	
	public Boolean getIsDeBug() {
		return isDeBug;
	}

	public void setIsDeBug(Boolean isDeBug) {
		this.isDeBug = isDeBug;
	}

	public int getCloseType() {
		return closeType;
	}

	public void setCloseType(int closeType) {
		this.closeType = closeType;
	}

	/**
	 * Unlike the Boolean fields above, this is a primitive and can never be null.
	 */
	public boolean isClickRquestNext() {
		return clickRquestNext;
	}

	public void setClickRquestNext(boolean clickRquestNext) {
		this.clickRquestNext = clickRquestNext;
	}
	
	public String getAdDeepLink() {
		return adDeepLink;
	}

	public void setAdDeepLink(String adDeepLink) {
		this.adDeepLink = adDeepLink;
	}
	
	public boolean isShowDownloadConfirm() {
		return showDownloadConfirm;
	}

	public void setShowDownloadConfirm(boolean showDownloadConfirm) {
		this.showDownloadConfirm = showDownloadConfirm;
	}

	public int getClickPositionType() {
		return clickPositionType;
	}

	public void setClickPositionType(int clickPositionType) {
		this.clickPositionType = clickPositionType;
	}

	public String getDownloadPackageName() {
		return downloadPackageName;
	}

	public void setDownloadPackageName(String downloadPackageName) {
		this.downloadPackageName = downloadPackageName;
	}
	
}
