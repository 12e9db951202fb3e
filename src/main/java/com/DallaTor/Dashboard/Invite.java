/*
 * Shows a referral screen with an ad banner and two share buttons. The first time the tab becomes
 * visible with a connection, it posts the stored uid and token to the invite endpoint, and getData
 * puts the returned referral text in a TextView. onCreateView reads the stored referral code into
 * the view. onActivityCreated then builds the store link that both share buttons append to the
 * fixed greeting.
 */
package com.DallaTor.Dashboard;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * getData relies on view from onCreateView, so a reply must arrive after the layout is inflated.
 */
public class Invite extends Fragment implements GetResponse {

    /**
     * Assigned in onCreateView and again in LoadData; onActivityCreated reads it.
     */
    SharedPreferences preferences = null;
    String  referalMsg, refred, refral, reveral,referralLink;
    /**
     * Fixed greeting that comes before referralLink in both share intents.
     */
    String msg = "Hi Buddy!\n\nJust wanted to share some money saving and money making tips.\n\nI discovered an app DallaTor to save money on Online Shopping. Check it out Today :)\n\n";
    TextView text,link;
    Button whatsapp,invite;
    private String token,uid;
    private View view;
    /**
     * This is 1 until the first load is sent and 2 afterwards, so later visibility changes do not
     * fetch again.
     */
    private int loadonce=1;
    String refer,main_text;
    AsyncReuse requestServer;

    private AdView mAdView;

    /**
     * Placement id passed to the InMobi banner in onCreateView.
     */
    private static final long YOUR_PLACEMENT_ID = 0L;
    private static final String TAG = Invite.class.getSimpleName();


    private InMobiBanner mBannerAd;

    public Invite() {
        // Required empty public constructor
    }

    /**
     * Loading is driven by tab visibility rather than by view creation, so the request goes out
     * only when the fragment is shown.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && loadonce==1) {
            LoadData();
        }
    }



    /**
     * Reads token and uid from preferences, defaulting to "empty". It then sends {"id": uid,
     * "token": token} to the invite endpoint; the task is created before getObjectQ and execute
     * use it.
     */
    private void LoadData() {
        CheckInternet checkInternet =new CheckInternet();
        Context context =getActivity();
        checkInternet.isNetworkAvailable(context, getActivity());
        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
        token = preferences.getString(Constants.token,"empty");
        uid = preferences.getString(Constants.ID,"empty");
        // The flag is set only when the request is made, so a first visit made offline is
        // retried on later visits.


        if(checkInternet.isConnected){
            loadonce=2;
            executeServerReq();

            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id",uid);
                jObject.put("token",token);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(jObject);
            requestServer.execute();

        }

    }


    /**
     * Replaces requestServer with a task for the invite endpoint that reports back to this
     * fragment.
     */
    private void executeServerReq()
    {
        requestServer = new AsyncReuse(Urls.Invite, true,getActivity());
        requestServer.getResponse = this;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
         view =inflater.inflate(R.layout.activity_invite, container, false);

        Font.getInstance(getActivity());
        FontHelper.applyFont(view.findViewById(R.id.main), getActivity());

        mBannerAd = new InMobiBanner(getActivity(), YOUR_PLACEMENT_ID);

        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.ad_container);

        mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
        mBannerAd.setListener(new InMobiBanner.BannerAdListener() {

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                // Called when user has left the app.
            }

            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                // Called when an ad has been successfully downloaded
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                Log.w(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                // Called when ad is visible on the user's screen.
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                // Called when ad has been dismissed.
            }

            @Override
            public void onAdInteraction(InMobiBanner banner, Map<Object, Object> params) {
                // Called when a user interaction happened with the ad
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {

            }
        });

        // Set the size of the viewable portion of the banner ad.
        int width = toPixelUnits(320);
        int height = toPixelUnits(50);
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adContainer.addView(mBannerAd, bannerLayoutParams);

        mBannerAd.load();



        try {
            preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
            // If getActivity returns null, the catch prints the error and preferences stays as it
            // was, so the next read can fail again.
            reveral = preferences.getString(Constants.referal, reveral);
        }catch (NullPointerException e) {

            e.printStackTrace();
        }
        // The default "empty" is what the referral TextView shows when no code is stored.
        refer = preferences.getString(Constants.referal,"empty");

        whatsapp = (Button)view.findViewById(R.id.whatsapp);
        whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                // The shared text is the fixed greeting followed by the Play link. referralLink is set
                // only in onActivityCreated.
                sendIntent.putExtra(Intent.EXTRA_TEXT, msg+referralLink);
                sendIntent.setType("text/plain");
                // Restricting the intent to one package makes startActivity throw
                // ActivityNotFoundException when that app is absent, which the catch turns into a
                // toast.
                sendIntent.setPackage("com.whatsapp");
                try{
                    startActivity(sendIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                    Toast.makeText(getActivity(), "No Whatsapp Found", Toast.LENGTH_LONG).show();

                }

            }
        });
        invite = (Button)view.findViewById(R.id.invite);
        invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, msg+referralLink);
                // The chooser lets the user pick any app that accepts plain text.
                startActivity(Intent.createChooser(shareIntent, "Please select the application"));
            }
        });
        link = (TextView)view.findViewById(R.id.referal);
        link.setText(refer);
        return view;
    }

    /**
     * Runs after onCreateView, so preferences is already assigned there.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            refer = preferences.getString(Constants.referal,"empty");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // %3D and %26 are the encoded "=" and "&", so the referrer value decodes to
        // "utm_source=<code>&utm_medium=friend". A code left as "empty" is embedded as is.
        referralLink = "https://play.google.com/store/apps/details?id=com.DallaTor&referrer=utm_source%3D"+refer+"%26utm_medium%3Dfriend";
    }

    /**
     * Rounds dp times screen density. For example, with density 1.5, 320 dp becomes 480 px and 50
     * dp becomes 75 px.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    /**
     * Reads a JSON object whose "message" string holds a JSON array. Each element overwrites the
     * same TextView, so only the last "refral_text" stays visible. "refral_amount" is kept in
     * refred but not displayed.
     */
    @Override
    public Bitmap getData(String objects) {
        try {
            JSONObject jsonObject = new JSONObject(objects);
            JSONArray jsonArray = new JSONArray(jsonObject.getString("message"));
            for (int i = 0; i < jsonArray.length(); i++) {
                jsonObject = jsonArray.getJSONObject(i);
                text = (TextView)view.findViewById(R.id.text);
                referalMsg = jsonObject.getString("refral_text");
                refred = jsonObject.getString("refral_amount");
                text.setText(referalMsg);

            }
        }catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}
