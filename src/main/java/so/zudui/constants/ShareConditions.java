/*
 * Targets a share action can pick: two WeChat destinations, Tencent Weibo and Sina Weibo.
 */
package so.zudui.constants;

public interface ShareConditions {

	//分享到微信好友
	int SHARE_TO_WEIXIN_FRIEND = 1;
	//分享到朋友圈
	int SHARE_TO_WEIXIN_CIRCLE = 2;
	//分享到腾讯微博
	int SHARE_TO_TENCENT = 3;
	//分享到新浪微博
	int SHARE_TO_SINA_WEIBO = 4;
}
