/*
 * Holds shared string keys for events, page arguments and chat drafts, plus integer IDs fixed once
 * when the class is initialized. Static fields initialize in textual order, so the local counter
 * hands out IDs in declaration order, while four IDs come from UserSession's separate counter.
 */
package com.valnorex.framework.app;

public class AppConstants {
    // app constants
    public static final String WIFI_CONNECTED_EVENT = "wificonncted";
    public static final String EVENT_REQUEST_USER_INFO = "EVENT_REQUEST_USER_INFO";

    public static final String EVENT_REFRESH_RECENT_CHAT_LIST = "EVENT_REFRESH_RECENT_CHAT_LIST";

    public static final String EVENT_REFRESH_CLUB_LIST = "EVENT_REFRESH_CLUB_LIST";



    public static final String EVENT_ADD_WECHAT = "EVENT_ADD_WECHAT";
    public static final String EVENT_CLOSE_APP = "EVENT_CLOASE_APP";
    public static final String EVENT_CALL = "EVENT_CALL";
    public static final String PAGE_BUILDER_KEY = "PAGE_BUILDER";
    public static final String PAGE_BUILDER_ARGS_KEY = "PAGE_BUILDER_ARGS";

    public static final String CHAT_DRAFT_CONTENT_KEY = "KEY_CHAT_DRAFT_CONTENT";

    /**
     * Pre-incremented before each use, so the first ID is 769 and the sixth is 774.
     */
    private static int idCounter = 768;
    public static final int UNIQUE_ID_1 = ++idCounter;
    public static final int UNIQUE_ID_2 = ++idCounter;
    public static final int UNIQUE_ID_3 = ++idCounter;
    public static final int UNIQUE_ID_4 = ++idCounter;
    public static final int UNIQUE_ID_5 = ++idCounter;
    public static final int UNIQUE_ID_6 = ++idCounter;

    /**
     * Drawn from UserSession.nextId, whose counter starts at 0 and is separate from this class's
     * counter; if nothing called it earlier, these four IDs are 1 to 4.
     */
    public static final int UNIQUE_ID_7 = UserSession.nextId();
    public static final int UNIQUE_ID_8 = UserSession.nextId();
    public static final int UNIQUE_ID_9 = UserSession.nextId();
    public static final int UNIQUE_ID_10 = UserSession.nextId();

    /**
     * Resumes the local counter, which still holds 774 here, so this ID is 775.
     */
    public static final int UNIQUE_ID_11 = ++idCounter;

    public static final String EXTRA_ARGS = "ARGS";

    // messages a page's handler gets when its enter or exit animation ends
    public static final int MSG_ENTER_ANIM_END = 0x4E01;
    public static final int MSG_EXIT_ANIM_END = 0x4E02;

}
