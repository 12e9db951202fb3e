/*
 * Reads incoming SMS messages, and for any whose displayed sender contains a fixed marker, pulls a
 * code out of the body with a regex. It sends that code as the "code" extra of an "sms_code"
 * broadcast limited to this app's own package.
 */
package com.DallaTor.Referal_Google_play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSReciever extends BroadcastReceiver {

	public static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	String code;
	
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;

        if (bundle != null) {
        	// If the extras lack "pdus", this cast leaves pdus null, and the next line throws.
        	Object[] pdus = (Object[]) bundle.get("pdus");
            msgs = new SmsMessage[pdus.length];
            for (int i = 0; i < msgs.length; i++) {
            	msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
            }

            for(SmsMessage message:msgs)
            {
                String strMessageFrom = message.getDisplayOriginatingAddress();
                String strMessageBody = message.getDisplayMessageBody();
                boolean containMobile = strMessageFrom.contains("ZAPCSH");

                if(containMobile)
                {
                     // A greedy run of word characters that ends in a digit: "abc123 xyz" matches
                     // "abc123".
                     Pattern pattern = Pattern.compile("\\w+([0-9])");

                     Matcher m = pattern.matcher(strMessageBody);
                     // groupCount is 1 for this pattern, so the loop runs once and takes only the
                     // first match.
                     for(int i1=0;i1<m.groupCount();i1++)
                     {
                     // When nothing matches, find returns false and group throws
                     // IllegalStateException, which the catch below absorbs.
                     m.find();
                     try
                     {
                     if(!m.group().equals(""))
                     {
                     // group() is the whole matched code
                     code=m.group();

                     bundle = intent.getExtras();
                     Intent in= new Intent("sms_code");
                     // Setting the package keeps the broadcast inside this app.
                     in.setPackage(context.getPackageName());
                     in.putExtra("code", code);
                     //Broadcast it to the app's own broadcast receivers
                     context.sendBroadcast(in);
                     }
                     }

                     catch(IllegalStateException e)
                     {
                         e.printStackTrace();
                     }
                     }

                }

            }
        	}

	}
	
}
