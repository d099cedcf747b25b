/*
 * Enumerates the custom chat message kinds, each with a fixed integer code in the public code
 * field set by the constructor. Codes are not contiguous; they fall in the groups 0–7, 101–108,
 * 200–203 and 401–404. So past the eighth constant, ordinal and code differ:
 * JMSGCustomMsgType_RecommendUsers has ordinal 8 but code 101.
 */
package com.bellatro.client.android.jmessage.chat.custommsg;

/**
 * 支持的自定义消息枚举
 * 
 */
public enum CustomMsgType {
	JMSGCustomMsgType_None(0),// 无
	JMSGCustomMsgType_Card(1),// 名片
	JMSGCustomMsgType_PhoneExchangeRequest(2),// 请求交换手机
	JMSGCustomMsgType_PhoneExchangeResponse(3),// 响应交换手机
	JMSGCustomMsgType_WeiXinExchangeRequest(4),// 请求交换微信
	JMSGCustomMsgType_WeiXinExchangeResponse(5),// 响应交换微信
	JMSGCustomMsgType_BidInterest(6),// 报价意向
	JMSGCustomMsgType_BrowseProduct(7),// 浏览产品详情
	JMSGCustomMsgType_RecommendUsers(101),// 推荐用户
	JMSGCustomMsgType_RecommendProducts(102),// 推荐产品
	JMSGCustomMsgType_RecommendPurchases(103),// 推荐求购单
	// 推广结果
	JMSGCustomMsgType_RecommendSpreadResult(104),
	JMSGCustomMsgType_RecommendPromotePictureContent(105),// 推广图片
	JMSGCustomMsgType_InviteGroupMemberContent(106),// 邀请好友入群
	JMSGCustomMsgType_InviteGroupActivityContent(107),// 邀请好友参与活动
	JMSGCustomMsgType_NewsArticleContent(108),// 分享资讯文章
	JMSGCustomMsgType_BidQuote(200),// 议价
	JMSGCustomMsgType_BrowseQuote(201),// 浏览报价单
	JMSGCustomMsgType_RemindFriendJoinContent(202),// 提醒好友加入聊天
	JMSGCustomMsgType_OpenHongBaoFromXiaoMiShuContent(203),// 小秘书红包
	JMSGCustomMsgType_OpenOneStepContent(401),// 一键小助手
	JMSGCustomMsgType_BeginAskRelease(402),// 开始询问发布求购单
	JMSGCustomMsgType_ReleasePurchase(403),// 发布求购单
    JMSGCustomMsgType_ReleasePurchase_finsh_success(404);// 完成发布求购单流程

	/**
	 * Stored and compared values should use code rather than ordinal(), because inserting a
	 * constant shifts every later ordinal while each code stays as written.
	 */
	public final int code;

	CustomMsgType(int code) {
		this.code = code;
	}
}
