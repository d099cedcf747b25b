/*
 * Builds URLs for the H5 activity pages on ApiServiceImpl.BASE_URL. Each URL carries a method
 * query parameter, the group or activity id, and the literal tokens @SNID, @ACTF and @CU in the
 * _SNID, _ActF and _CU parameters.
 */
package com.bellatro.client.android.jmessage.chat.custommsg;

import com.bellatro.client.android.service.ApiServiceImpl;

public class ActivityUrls {

	/**
	 * 打开栏目所有活动列表Url
	 * 
	 * @param groupId
	 */
	public static final String listUrl(final long groupId) {
		// For example, groupId 12 gives BASE_URL +
		// "/h5/activity.do?method=list&groupId=12&_SNID=@SNID&_ActF=@ACTF&_CU=@CU"; detailUrl
		// builds the same shape.
		return new StringBuilder().append(ApiServiceImpl.BASE_URL).append("/h5/activity.do?method=list")
				.append("&groupId=").append(groupId).append("&_SNID=").append("@SNID")
				.append("&_ActF=").append("@ACTF").append("&_CU=").append("@CU").toString();
	}

	/**
	 * 查看活动详情Url
	 * 
	 * @param activityId
	 */
	public static final String detailUrl(final long activityId) {
		return new StringBuilder().append(ApiServiceImpl.BASE_URL).append("/h5/activity.do?method=detail")
				.append("&activityId=").append(activityId).append("&_SNID=").append("@SNID")
				.append("&_ActF=").append("@ACTF").append("&_CU=").append("@CU").toString();
	}
}
