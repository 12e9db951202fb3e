/*
 * Builds every server endpoint as a static string when the class is first loaded. S_HOST is read
 * once from a system property, and S_BASEURL and S_BASEURL1 are built from it, so the property
 * must be set before first use; changing S_HOST later does not rebuild strings that already exist.
 * Endpoints under S_BASEURL call scripts that pick an action through an r query parameter, while
 * those under S_BASEURL1 are plain paths. Privacy, FAQ, terms, about and the social page are fixed
 * addresses that the property does not change.
 */
package com.DallaTor.Utils;

public class Urls {

    //    Main Url. The system property dallator.server (such as http://127.0.0.1:18080) replaces the
    //    host of both bases; without it the written address stays.
    public static String S_HOST = System.getProperty("dallator.server", "https://203.0.113.10");
    /**
     * The path starts with a slash, so the host value should have no trailing slash, or the joined
     * address gets a double slash.
     */
    public static String S_BASEURL = S_HOST + "/portal.example/zccomapp/servicev205/";

    public static String S_Resister = S_BASEURL + "register1.9.13.php";
    public static String S_Login = S_BASEURL + "oauth.php";
    public static String S_Recover=S_BASEURL+"recovery.php";
    /**
     * All service.1.9.8.php endpoints share one script and differ only in the r value; for
     * example, S_CompleteInstall selects r=compinstall, which CompleteInstall posts to.
     */
    public static String S_Contact = S_BASEURL + "service.1.9.8.php?r=feedback";
    public static String S_Detail = S_BASEURL + "service.1.9.8.php?r=offerbyID";
    public static String S_offer_limit = S_BASEURL + "service.1.9.8.php?r=offerslimit";
    public static String S_Detail_deal = S_BASEURL + "service.1.9.8.php?r=dealbyID";
    public static String S_Verification = S_BASEURL + "service.1.9.8.php?r=verification";
    public static String S_Resend = S_BASEURL + "resend.php";
    public static String S_newpass = S_BASEURL + "service.1.9.8.php?r=updatePassword";
    public static String S_updateprofile = S_BASEURL + "service.1.9.8.php?r=updateProfile";
    public static String S_Install = S_BASEURL + "service.1.9.8.php?r=startinstall";
    public static String S_CompleteInstall = S_BASEURL + "service.1.9.8.php?r=compinstall";
    public static String UpdateStatus = S_BASEURL + "service.1.9.8.php?r=updstatus";
    public static String S_start_deal=S_BASEURL+"service.1.9.8.php?r=startdeal";
    public static String S_Deals_limit=S_BASEURL+"service.1.9.8.php?r=deallimit";
    public static String S_Recharge_history_limit=S_BASEURL+"service.1.9.8.php?r=userTransactionlimit";
    public static String S_Deals_history_limit=S_BASEURL+"service.1.9.8.php?r=userdeallimit";
    public static String S_offer_history_limit=S_BASEURL+"service.1.9.8.php?r=userApplimit";


    public static  String S_Common=S_BASEURL+"service.1.9.8.php?r=common";
    public static String S_History_Commom= S_BASEURL+"service.1.9.8.php?r=history";
    public static String S_NotificationRead=S_BASEURL+"service.1.9.8.php?r=notificationsread";
    public static String S_NotificationLimit=S_BASEURL+ "service.1.9.8.php?r=notificationslimit";

    public static String S_Special=S_BASEURL+ "service.1.9.8.php?r=SpecialofferbyId";
    public static String S_Specialinstall=S_BASEURL+ "service.1.9.8.php?r=startspecialoffer";
    public static String S_special_limit=S_BASEURL+ "service.1.9.8.php?r=Specialofferlimit";


    /**
     * Written in full without S_HOST, so neither system property affects these.
     */
    public static String S_Privacy= "http://portal.example/zpFront/privacy";
    public static String S_FAQ="http://portal.example/zpFront/faq";
    public static String S_Terms="http://portal.example/zpFront/terms";
    public static String S_FB_Like="https://www.facebook.com/pages/SamplePage/0000000000000000";
    public static String S_About_us="http://portal.example/zpFront/about";
    /**
     * The recharge.php endpoints pick their action with r in the same way as the service script.
     */
    public static String S_recharge_operator= S_BASEURL+"recharge.php?r=operator";
    public static String S_recharge= S_BASEURL+"recharge.php?r=recharge";
    public static String S_operatorList=S_BASEURL+"service.1.9.8.php?r=operatorlist";
    public static String S_Recharge_amount=S_BASEURL+"recharge.php?r=recharge_amount";



    //    Main Url
    public static String S_BASEURL1 = S_HOST + "/portal.example/zccomweb/Appv205/";

    /**
     * Values ending in "page:" are not complete addresses until something is appended after the
     * colon.
     */
    public static String S_offer = S_BASEURL1 + "offer/page:";
    public static String S_NotificationList = S_BASEURL1 + "userNotification";
    public static String S_CategoryList = S_BASEURL1 + "coupan/page:";
    public static String S_CONTEST = S_BASEURL1 + "contest";
    public static String Invite = S_BASEURL1 + "invite";
    public static String S_categotyVise = S_BASEURL1 + "dealBybrand";
    // The system property dallator.images replaces the image host, as dallator.server does the bases.
    public static String S_baseImage = System.getProperty("dallator.images", "https://s3-ap-southeast-1.amazonaws.com/sample-bucket/");
    /**
     * Like the other S_BASEURL1 endpoints, this one is fixed at class load from the host in effect
     * at that time.
     */
    public static String CouponDetail = S_BASEURL1 + "dealByid";
    public static String S_Search = S_BASEURL1 + "searchDeal";
    public static String S_Balance = S_BASEURL1 + "userBalance";
    public static String S_Version = S_BASEURL1 + "appVersion";
    public static String S_DealsAll = S_BASEURL1 + "loadDeals/page:";


}
