/*
 * Collects event identifiers for logging in the nested EventType class: string event names, plus
 * an int code for joining a group through a recommendation.
 */
package com.bellatro.client.android.entity.constant;

/**
 * 日志事件常量
 */
public class LogEventConstant {

    /**
     * The string constants name events, while the int constant is a numeric code.
     */
    public static class EventType {
        // ==============================群事件===================================
        /**
         * 事件: 推荐群入群
         */
        public static final String recomendGroup_click = "";

        /**
         * 事件: 加入更多群聊的点击次数和人数
         */
        public static final String type_加入更多群聊的点击次数和人数 = "加入更多群聊的点击次数和人数";

        // 群聊事件

        public static final int GROUP_APPLY_BY_RECOMMENDGROUP = 0;

    }

}
