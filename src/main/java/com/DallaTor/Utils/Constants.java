/*
 * Keys for the app's shared preferences: Preference names the private preferences file, and the
 * other strings are entry keys inside it, such as ID and token, which both services read with
 * "empty" as the default. The fields are public and not final, so any code can reassign them, and
 * every later lookup would then use the new key.
 */
package com.DallaTor.Utils;

public class Constants {
    public static String Preference="prefer";
    public static String ID="id";
    public static String referal="referal";
    public static String coins="coins";
    public static String wallet="wallet";
    public static String Deal_id="deal_id";
    public static String offer_id="offer_id";
    public static String token="token";
    public static String DeviceId="did";
    public static String tid="tid";
    public static String referal_code="ref";
    public static String name="name";
    public static String phone="phone";
    public static String city="city";
    public static String state="state";
    public static String gender="gender";
    public static String email="email";
    public static String referralmedium="refmedium";
    public static String regId="regID";
    public static String notificationId="notId";
    public static String Notification_Message="message";
    public static String refred="refred";
    public static String refral="refral";
    public static String v_code="v_code";
    public static String refralmsg="r_msg";
    public static String balance="balance";
    public static String play="play";
}
