// Stand-in for the Huajiao live SDK (com.huajiao.sdk.shell.HJSDK, not served by any registry): set-up, partner login,
// the user's live profile and the switches of the SDK's screens. The service is kept in this process's memory.
package com.huajiao.sdk.shell;

import android.content.Context;

import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjdata.bean.FocusInfo;

import java.util.HashMap;
import java.util.Map;

public class HJSDK {

    private static Context context;
    /** partner user id → Huajiao uid */
    private static final Map<String, String> uids = new HashMap<>();
    /** Huajiao uid → live profile */
    private static final Map<String, FocusInfo.Author> profiles = new HashMap<>();
    private static String loginUid;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static boolean isLogin() {
        return loginUid != null;
    }

    /** Signs a partner's user in; answers the user's Huajiao uid. */
    public static void login(String partnerUid, String partnerType, PartnerResultCallback<String> callback) {
        if (context == null) {
            callback.onFailure(1001, "HJSDK is not initialised");
            return;
        }
        if (partnerUid == null || partnerUid.length() == 0 || "0".equals(partnerUid)) {
            callback.onFailure(1002, "no partner user");
            return;
        }
        String uid = uids.get(partnerUid);
        if (uid == null) {
            uid = String.valueOf(10000 + uids.size() + 1);
            uids.put(partnerUid, uid);
        }
        loginUid = uid;
        callback.onSuccess(uid);
    }

    public static void updateUserInfo(String avatar, String nickname, String signature, String gender) {
        if (loginUid != null) {
            FocusInfo.Author author = new FocusInfo.Author();
            author.uid = loginUid;
            author.nickname = nickname;
            author.avatar = avatar;
            profiles.put(loginUid, author);
        }
    }

    /** The signed-in user's profile, null when not signed in. */
    public static FocusInfo.Author getUserInfo() {
        if (loginUid == null) {
            return null;
        }
        FocusInfo.Author author = profiles.get(loginUid);
        if (author == null) {
            author = new FocusInfo.Author();
            author.uid = loginUid;
        }
        return author;
    }

    /** Switches of parts of the SDK's live screens. */
    public static class UI {
        static boolean shareButton = true;
        static boolean pocketView = true;
        static boolean activityLabelView = true;
        static boolean redpackComment = true;

        public static void showShareButton(boolean show) {
            shareButton = show;
        }

        public static void showPocketView(boolean show) {
            pocketView = show;
        }

        public static void showActivityLabelView(boolean show) {
            activityLabelView = show;
        }

        public static void showRedpackCommentInLiveplay(boolean show) {
            redpackComment = show;
        }
    }
}
