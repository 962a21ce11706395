/*
 * Builds request parameter maps and starts HTTP requests against three fixed base URLs. A caller
 * first fills a map with one of the getParam builders. It then passes that map with a Type to
 * request, requestsina or requestQQ. Each of these joins a base URL with the path from getPath,
 * wraps it in an HttpRequest labelled with the type's string form, attaches the callback and
 * starts it. Every builder returns a new HashMap that the caller owns, and the class keeps no
 * mutable state. Only request logs anything and only request switches types to POST.
 */
package com.sysazo.ituji.network;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class HttpFactory {

    /**
     * Base URL for the app's own servlet endpoints, used only by request.
     */
    private final static String HOST = "http://interface.tripapp.example/servlet/";

    /**
     * Base URL used only by requestsina; its path still comes from the shared getPath switch.
     */
    private final static String HOST1 = "https://api.weibo.com/2/friendships/";
    /**
     * Base URL used only by requestQQ, joined with a getPath result in the same way.
     */
    private final static String HOST2 = "https://open.t.qq.com/api/friends/";

    /**
     * Private so the class is reached only through its static methods.
     */
    private HttpFactory() {
    }
    /**
     * Page request with a page size of 5. UID + "" turns a null UID into the literal string "null"
     * rather than a null value, and pageid becomes its decimal text, so getParamMap(2, "a", "t")
     * yields UID=a, contentNum=5, Tag=t, pageid=2.
     */
    public static Map<String, String> getParamMap(int pageid, String UID, String tag) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("UID", UID + "");
        paramsMap.put("contentNum", "5");
        paramsMap.put("Tag", tag);
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    /**
     * Paged listing selected by RequestType, page size 10; RequestType is stored as given, so a
     * null stays a null value.
     */
    public static Map<String, String> getParamForBowser(int pageid, String RequestType) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("RequestType", RequestType);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    /**
     * Comment page for one trip: TripID, fixed page size 10 and the page number as text.
     */
    public static Map<String, String> getParamForPinlun(int pageid, String tripid) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("TripID", tripid);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    /**
     * Same keys as getParamForPinlun plus MomentId and Tag; none of the string arguments is
     * converted, so nulls stay null values in the map.
     */
    public static Map<String, String> getParamForMPinlun(int pageid, String tripid, String tag,
            String mid) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("TripID", tripid);
        paramsMap.put("MomentId", mid);
        paramsMap.put("Tag", tag);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    /**
     * The mid argument is stored under the TripID key, so this map has exactly the keys of
     * getParamForPinlun.
     */
    public static Map<String, String> getParamForPinlunMoment(int pageid, String mid) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("TripID", mid);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    /**
     * No paging entries. The key here is lowercase "tag" while the other builders use "Tag", and
     * the two are distinct map keys.
     */
    public static Map<String, String> getParamForMoment(String tripid, String UID, String tag) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("TripID", tripid);
        paramsMap.put("UID", UID);
        paramsMap.put("tag", tag);
        return paramsMap;
    }

    /**
     * Coordinates pass through as strings without parsing or range checks, alongside page size 10.
     */
    public static Map<String, String> getParamForNear(int pageid, String lon, String lat) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("lon", lon);
        paramsMap.put("lat", lat);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    /**
     * Same keys as getParamMapFans, but UID is stored directly, so a null UID stays null here
     * instead of becoming "null".
     */
    public static Map<String, String> getParamForAttention(int pageid, String UID) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("UID", UID);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    public static Map<String, String> getParamForSearch(int pageid, String title) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", title);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    /**
     * UID + "" turns a null UID into the text "null"; page size 10.
     */
    public static Map<String, String> getParamMapFans(int pageid, String UID) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("UID", UID + "");
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;

    }

    /**
     * Coordinates plus page number only; unlike getParamForNear, no contentNum entry is added.
     */
    public static Map<String, String> getParamMapForPOI(int pageid, String lon, String lat) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("lon", lon);
        paramsMap.put("lat", lat);
        paramsMap.put("pageid", pageid + "");
        return paramsMap;

    }

    /**
     * A null uid becomes the string "null" through + "", while a null tag stays null.
     */
    public static Map<String, String> getParamForMessage(int pageid, String tag, String uid) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Tag", tag);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        paramsMap.put("UID", uid + "");
        return paramsMap;

    }

    // 查询动态
    public static Map<String, String> getParamForTrends(String timestamp, String uid, int pageid) {
        // Both timestamp and uid go through + "", so nulls arrive as "null"; the timestamp text is
        // neither parsed nor checked.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("TimeStamp", timestamp + "");
        paramsMap.put("UID", uid + "");
        paramsMap.put("pageid", pageid + "");
        paramsMap.put("contentNum", "10");
        return paramsMap;

    }

    // 我的和关注的图迹
    public static Map<String, String> getParamForMyTrip(int pageid, String UID, int TAG,
            String picsize) {
        // Page size 5, as in getParamMap. The integer TAG becomes its decimal text, so TAG 1 gives
        // Tag=1, and a null picsize becomes "null".
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("UID", UID);
        paramsMap.put("contentNum", "5");
        paramsMap.put("pageid", pageid + "");
        paramsMap.put("Tag", TAG + "");
        paramsMap.put("PicSize", picsize + "");
        return paramsMap;
    }

    // 有图迹心的人的各种心
    public static Map<String, String> getParamForMyGood(int pageid, String UID) {
        // UID with page size 10 and the page number as text.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("UID", UID);
        paramsMap.put("contentNum", "10");
        paramsMap.put("pageid", pageid + "");
        return paramsMap;
    }

    // 请求SNS好友信息
    public static Map<String, String> getParamSNSFriend(String UID, String access_token, String type) {
        // Token, UID and Type are stored exactly as given, with no paging entries.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("Token", access_token);
        paramsMap.put("UID", UID);
        paramsMap.put("Type", type);
        return paramsMap;
    }

    // 请求新浪好友信息
    public static Map<String, String> getParamSinaFriend(String UID, String access_token,
            String reqnum, String startindex) {
        // Uses lowercase keys (access_token, uid, count, cursor) unlike the main-host builders.
        // The caller's count and cursor strings are stored unchanged.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("access_token", access_token);
        paramsMap.put("uid", UID);
        paramsMap.put("count", reqnum);
        paramsMap.put("cursor", startindex);
        return paramsMap;
    }

    // 请求QQ好友信息
    public static Map<String, String> getParamQQaFriend(String UID, String access_token,
            String reqnum, String startindex) {
        // The caller's startindex and access_token are set next to fixed entries, and UID goes
        // under the openid key.
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("format", "jason");
        paramsMap.put("reqnum", "10");
        paramsMap.put("startindex", startindex);
        paramsMap.put("install", "0");
        paramsMap.put("mode", "0");
        paramsMap.put("oauth_consumer_key", "YOUR_QQ_APP_KEY");
        paramsMap.put("access_token", access_token);
        paramsMap.put("openid", UID);
        paramsMap.put("clientip", "203.0.113.10");
        paramsMap.put("oauth_version", "2.a");
        paramsMap.put("scope", "all");
        return paramsMap;
    }

    /**
     * The path comes from getPath, so LOGIN gives HOST + "Login?". The request is labelled with
     * type + "" and returned after start, so the caller keeps a handle to it.
     */
    public static HttpRequest request(Type type, Map<String, String> params,
            HttpCallback httpCallback) {
        String url = HOST + getPath(type) + "?";
        Log.e("url", url);
        // only parameter names are logged, values may hold tokens or passwords
        Log.e("paramsMap", "" + (params == null ? null : params.keySet()));
        HttpRequest request = new HttpRequest(type + "", url, params);
        // BATCHQUERYTRIP and UPDATEHEADICON are switched to POST; every other type keeps
        // HttpRequest's default method.
        if (type == Type.BATCHQUERYTRIP) {
            request.setPost(true);
        }
        if (type==Type.UPDATEHEADICON) {
            request.setPost(true);
        }
        // The callback is attached before start so it is already in place when the request begins.
        request.setHttpCallback(httpCallback);
        request.start();
        return request;
    }

    public static HttpRequest requestsina(Type type, Map<String, String> params,
            HttpCallback httpCallback) {
        // Same steps as request but with the second base URL, no logging and no POST switch for
        // any type.
        String url = HOST1 + getPath(type) + "?";
        HttpRequest request = new HttpRequest(type + "", url, params);
        request.setHttpCallback(httpCallback);
        request.start();
        return request;
    }

    public static HttpRequest requestQQ(Type type, Map<String, String> params,
            HttpCallback httpCallback) {
        // Same steps as requestsina with the third base URL.
        String url = HOST2 + getPath(type) + "?";
        HttpRequest request = new HttpRequest(type + "", url, params);
        request.setHttpCallback(httpCallback);
        request.start();
        return request;
    }

    /**
     * Maps a Type to the path appended to a base URL. Several types share one path, such as
     * BORROWTRIP and REBORROWTRIP (TujiList) or YESORNO, NO and REYESORNO (Attention). Those
     * requests then differ only in their label. A type with no case keeps the empty string, giving
     * a URL of just the base plus "?".
     */
    private static String getPath(Type type) {
        String url = "";
        switch (type) {
        // 借图赏图
            case BORROWTRIP:
                url = "TujiList";
                break;
            case REBORROWTRIP:
                url = "TujiList";
                break;
            case COMMENTLIST:
                url = "Comment";
                break;
            case SNSLOGIN:
                url = "GetUidServlet";
                break;
            case LIKE:
                url = "Like";
                break;
            case COMMENT:
                url = "SubmitComment";
                break;
            case MOMENTLIST:
                url = "MomentList";
                break;
            case CHECKTRIP:
                url = "QueryTrip";
                break;
            case SEARHTRIP:
                url = "SearchTrip";
                break;
            case FEEDBACK:
                url = "FeedBack";
                break;
            case POI:
                url = "POI";
                break;
            case LOGIN:
                url = "Login";
                break;
            case FOUNDPWD:
                url = "FindPassWord";
                break;
            case ATTENTION:
                url = "Recommand";
                break;
            case YESORNO:
                url = "Attention";
                break;
            case SEEMYTRIP:
                url = "PersonalTujiList";
                break;
            case ACTIVE:
                url = "ActLogin";
                break;
            case SKIP:
                url = "JumpActLogin";
                break;
            case BUNDLES:
                url = "Binding";
                break;
            case MODIFYSTATUS:
                url = "ModifyPublishStatus";
                break;
            case FOLLOWLIST:
                url = "FollowList";
                break;
            case FANLIST:
                url = "FanList";
                break;
            case UPDATESVER:
                url = "UpdateSver";
                break;
            case FIRSTINVOKE:
                url = "FirstInvoke";
                break;
            case TRENDS:
                url = "Trends";
                break;
            case INFOMATION:
                url = "Infomation";
                break;
            case UPDATEHEADICON:
                url = "UpdateHeadIcon";
                break;
            case BATCHFOCUS:
                url = "BatchFocus";
                break;
            case COMMENTMOMENT:
                url = "CommentMoment";
                break;
            case SCREENIMG:
                url = "ScreenImg";
                break;
            case GOOD:
                url = "Good";
                break;
            case NO:
                url = "Attention";
                break;
            case LEASTTRIP:
                url = "LeastTrip";
                break;
            case FOCUSTUJI:
                url = "FocusTuji";
                break;
            case REFOCUSTUJI:
                url = "FocusTuji";
                break;
            case GETPERSONINFO:
                url = "GetPersonInfo";
                break;
            case REPTYTRIP:
                url = "QueryTrip";
                break;
            case PERSONCOMMENT:
                url = "PersonComment";
                break;
            case GOODLIST:
                url = "GoodList";
                break;
            case BATCHQUERYTRIP:
                url = "BatchQueryTrip";
                break;
            case SEARCHTRIPBYTRIPID:
                url = "SearchTripByTripID";
                break;
            case MODIFYPASSWORD:
                url = "ModifyPassWord";
                break;
            case FINDMOMENT:
                url = "FindMoment";
                break;
            case CANCELGOOD:
                url = "CancelGood";
                break;
            case QUERYGOOD:
                url = "QueryGood";
                break;
            case GOODLISTS:
                url = "GoodList";
                break;
            case COMMENTLIST1:
                url = "Comment";
                break;
            case REYESORNO:
                url = "Attention";
                break;
            case REGETPERSONINFO:
                url = "GetPersonInfo";
                break;
            case NEWS:
                url = "News";
                break;
            case SCREENANDBANNER:
                url = "ScreenAndBanner";
                break;
            case GETSNS:
                url = "GetSNS";
                break;
            // getPath does not check which base URL its result is joined with, so the caller must
            // pick the matching request method for these types.
            case FOLLOWERS:
                url = "followers.json";
                break;
            case SEARCHSNS:
                url = "SearchSNS";
                break;
            case QQFOLLOWERS:
                url = "fanslist_s";
                break;
        }
        return url;
    }

}
