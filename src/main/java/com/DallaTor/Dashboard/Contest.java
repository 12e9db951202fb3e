/*
 * Runs the contest screen as a fragment. On creation it adds a 320 by 50 dp InMobi banner to the
 * ad container, sizes the contest image to 40 percent of the screen height, and wires
 * swipe-to-refresh. The first time the fragment becomes visible with a connection, and on each
 * online swipe, the stored id and token are posted through a new AsyncReuse, and the reply comes
 * back through getData. getData fills the contest texts and image, rebuilds the winner list with
 * partly masked phones, and shows a previous contest name. requestServer, uid, token and loadonce
 * are shared between these paths.
 */
package com.DallaTor.Dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.squareup.picasso.Picasso;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the GetResponse target, so each AsyncReuse created here hands its raw response string to
 * getData.
 */
public class Contest extends Fragment implements GetResponse {
	ImageView banner;
	TextView strt_d, end_d, value_c, contestname, desc, terms;
	/**
	 * winnername keeps the rows built in getData. B_url is the base that image paths from the
	 * response are appended to.
	 */
	TextView[] winnername;    private String B_url,getDealOnce, uid, token, type;
    private InMobiBanner mBannerAd;
    private AdView mAdView;
    private static final long YOUR_PLACEMENT_ID = 0L; // replace this placement id with the one created from the InMobi dashboard
    private static final String TAG = Invite.class.getSimpleName();

	private boolean onlyOnce = true;
	private int width, height;


	private AsyncReuse requestServer;
	private SharedPreferences preferences;
	/**
	 * Stays 1 until LoadData actually sends a request and then becomes 2, so setUserVisibleHint
	 * loads at most once after a successful send.
	 */
	private int loadonce = 1;
	SwipeRefreshLayout swipeRefreshLayout;
	private int winnerCount;
	private LinearLayout myLinearLayout;
	View view;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		view = inflater.inflate(R.layout.activity_contest, container, false);
		Font.getInstance(getActivity());
		FontHelper.applyFont(view.findViewById(R.id.main),
				getActivity());
        // Create a new InMobi Banner Ad instance
        mBannerAd = new InMobiBanner(getActivity(), YOUR_PLACEMENT_ID);
        RelativeLayout adContainer = (RelativeLayout) view.findViewById(R.id.ad_container);

        mBannerAd.setAnimationType(InMobiBanner.AnimationType.ROTATE_HORIZONTAL_AXIS);
        mBannerAd.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                /**
                 * Called when an ad has successfully loaded
                 */
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                /**
                 * This is called when InMobi Ad Server returns an unsuccessful response.
                 */
                Log.w(TAG, "Banner ad failed to load with error: " + inMobiAdRequestStatus.getMessage());
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                /**
                 * Called when the ad is displayed
                 */
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                /**
                 * Called when the ad is closed
                 */
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                /**
                 * Called when the ad is clicked
                 */
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                /**
                 * Called if the user is being taken out of the host application due to ad display
                 * (e.g. tapping on an ad leads to Browser/Store)
                 */
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                /**
                 * This will only happen if you serve rewarded ads from InMobi. Please refer to the InMobi documentation for more details.
                 */
            }
        });

        //Specify Banner Layout Params
        int width = toPixelUnits(320); // width of a 320 * 50 banner ad)
        int height = toPixelUnits(50); // height of a 320 * 50 banner ad
        // toPixelUnits turns dp into pixels, so at density 1.5 the banner is 480 by 75 px.
        RelativeLayout.LayoutParams bannerLayoutParams = new RelativeLayout.LayoutParams(width, height);
        // Pins the banner to the bottom centre of the ad container.
        bannerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bannerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adContainer.addView(mBannerAd, bannerLayoutParams);

        // Called only after the banner is attached and given its listener, so load results reach
        // the listener above.
        mBannerAd.load();
		// These assignments go to the local width and height declared for the ad, which shadow the
		// fields of the same name.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;
		// Multiplies before dividing, so a 1920 px screen gives 7680 / 10 = 768. Dividing 4/10
		// first would give 0.
		height = height * 4/10;
		// Declared final so the refresh listener below can capture and re-check the same instance.
		final CheckInternet checkInternet = new CheckInternet();
		checkInternet.isNetworkAvailable(getActivity(), getActivity());

		preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
		token = preferences.getString(Constants.token,"empty");
		uid =  preferences.getString(Constants.ID,"empty");


		banner = (ImageView) view.findViewById(R.id.contestbanner);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		banner.setLayoutParams(params);

		swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		swipeRefreshLayout.setColorSchemeResources(R.color.orange, R.color.green, R.color.blue);
		swipeRefreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override public void onRefresh() {


						// Checked again on each swipe; offline, the spinner stops.
						checkInternet.isNetworkAvailable(getActivity(), getActivity());
						if(checkInternet.isConnected)
						{
							// Must run first: it replaces requestServer with a fresh AsyncReuse,
							// which the next lines fill and execute.
							executeServerReqrefresh();
							JSONObject jsonObject = new JSONObject();
							try {
                                type="refresh";
								jsonObject.put("id", uid);
								jsonObject.put("token", token);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The request body is {"id": uid, "token": token}, read from
							// preferences with "empty" as the default.
							requestServer.getObjectQ(jsonObject);
							requestServer.execute();
						} else {
							// No request is sent, so nothing would end the spinner otherwise.
							swipeRefreshLayout.setRefreshing(false);
						}


					}
				}
		);

		return view;
	}

    /**
     * Differs from executeServerReq only in the false flag and the listener, which stops the
     * spinner when AsyncReuse reports the refresh complete.
     */
    private void executeServerReqrefresh() {
        requestServer = new AsyncReuse(Urls.S_CONTEST,false,getActivity());
        requestServer.getResponse = Contest.this;

        requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
            @Override
            public void setOnCompleteRefreshListner(boolean b) {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Loads only when the page becomes visible and no request has been sent yet.
        if (isVisibleToUser){
            if (loadonce == 1) {

                LoadData();
            }
        }
    }

    /**
     * Rounds dp times density, for example 50 dp at density 2.75 gives 137.5, which rounds to 138.
     */
    private int toPixelUnits(int dipUnit) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dipUnit * density);
    }

    private void LoadData() {
        final CheckInternet checkInternet = new CheckInternet();
        checkInternet.isNetworkAvailable(getActivity(), getActivity());

        preferences = getActivity().getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
		token = preferences.getString(Constants.token,"empty");
		uid =  preferences.getString(Constants.ID,"empty");

        // Set only when the request is made, so an offline load is tried again on the next visit.
        // Later loads come only from the swipe refresh.
        if(checkInternet.isConnected)
        {
            loadonce = 2;
            // Creates requestServer before it is filled and executed below. The order matters
            // because those calls use whatever instance the field holds.
            executeServerReq();
            JSONObject jObject = new JSONObject();
            try {
                jObject.put("id", uid);
                jObject.put("token", token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestServer.getObjectQ(jObject);
            requestServer.execute();
        }
    }

    private void executeServerReq() {
        // Unlike the refresh variant, this passes true and attaches no completion listener.
        requestServer = new AsyncReuse(Urls.S_CONTEST,true,getActivity());
        requestServer.getResponse = Contest.this;

    }

	@Override
	public Bitmap getData(String obj) {
		// Each of contest, name and prevContest is read as a string and parsed into an array. A
		// missing key or malformed JSON jumps to the catch and skips every update after that
		// point.
		try {
			JSONObject jObj = new JSONObject(obj);
			JSONArray contest = new JSONArray(jObj.getString("contest"));
			JSONArray name = new JSONArray(jObj.getString("name"));
			JSONArray prevcontest = new JSONArray(jObj.getString("prevContest"));
			B_url = jObj.getString("baseurl");
			// Throws when the contest array is empty, so nothing is shown in that case. The loop
			// below only ever uses element 0.
			contest.getJSONObject(0);
             for(int i = 0; i< 1; i++)
			{JSONObject responce = contest.getJSONObject(i);
				 contestname = (TextView) view.findViewById(R.id.contestname);
				 value_c = (TextView) view.findViewById(R.id.value_c);
				 strt_d = (TextView) view.findViewById(R.id.strt_d);
				 end_d = (TextView) view.findViewById(R.id.end_d);
				 desc = (TextView) view.findViewById(R.id.desc);
				 terms = (TextView) view.findViewById(R.id.terms);

				contestname.setText(responce.getString("name"));
				value_c.setText(responce.getString("value"));
				strt_d.setText(responce.getString("start_date"));
				end_d.setText(responce.getString("end_date"));
				// Spaces in the path become %20, so "summer promo.jpg" is requested as
				// "summer%20promo.jpg".
				String img = B_url + responce.getString("image");
                img = img.replace(" ", "%20");

                // fit() scales the image to the banner's bounds, whose height was set in
                // onCreateView.
                Picasso.with(getActivity()).load(img).fit().into(banner);
                // image
				desc.setText(responce.getString("description"));
				terms.setText(responce.getString("terms"));
			}

			// dynamic layout
			myLinearLayout   = (LinearLayout)view.findViewById(R.id.linear_layout);
			// Clears earlier rows so a refresh does not append a second copy of the winner list.
			myLinearLayout.removeAllViews();
			// For an empty name array the count stays 0, giving no rows and a zero-length
			// winnername.
			winnerCount = 0;
			for(int i = 0; i < name.length(); i++ ){
			// Ends equal to name.length().
			winnerCount = name.length();
			}
			winnername = new TextView[winnerCount];
			for (int i = 0; i < winnerCount; i++) {
				JSONObject winner = name.getJSONObject(i);
				TextView rowTextView = new TextView(getActivity());
				// For example, "9876543210" becomes "98xxxxxx10", and a shorter phone such as
				// "98765" becomes "98xxx".
				String phone = winner.getString("phone");
				StringBuilder maskedPhone = new StringBuilder(phone);
				// mask characters at index 2 to 7 of the phone number
				for (int c = 2; c < 8 && c < maskedPhone.length(); c++) {
					maskedPhone.setCharAt(c, 'x');
				}

				// winner's name with the masked phone number
				rowTextView.setText(i+1 + ". " + winner.getString("name") + "("+ maskedPhone +")");

				// add the textview to the linearlayout
				myLinearLayout.addView(rowTextView);
				// save a reference to the textview for later
				winnername[i] = rowTextView;

			}
			// Every entry writes to the same contestpre view, so only the last previous contest's
			// name remains visible.
			for(int i =0; i < prevcontest.length(); i++) {


				JSONObject prec = prevcontest.getJSONObject(i);
                TextView contestpre = (TextView) view.findViewById(R.id.contestpre);
                contestpre.setText(prec.getString("name"));
            }


		} catch (JSONException e) {
			// The error is only printed, and fields set before the failure keep their new values.
			e.printStackTrace();
		}
		// Always returns null. The response is used only for its side effects on the views.
		return null;

	}
}
