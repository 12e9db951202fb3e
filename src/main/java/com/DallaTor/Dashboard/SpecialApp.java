/*
 * Lists trending apps and offers in a swipe-to-refresh list, filled from the S_Common endpoint and
 * mixed with sponsored native ads. The first time the page becomes visible, LoadData sends a
 * "Trending" request with the stored uid and token. Swipe-to-refresh sends the same request
 * through a variant whose completion listener stops the spinner. Each reply reaches getData, which
 * either clears stored preferences and returns to Login when the nested status is "0", or rebuilds
 * Allitem from the "data" array and then the "non-incent" array, installs a new CustomSpecial
 * adapter when "data" has entries, and finally calls placeNativeAds to splice InMobi ads into the
 * list. Clicks route by row kind: offers go to Installation, trending apps go to
 * Special_app_detail, and every other row opens its ad URL.
 */
package com.DallaTor.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.DallaTor.Adaptor.CustomSpecial;
import com.DallaTor.Adaptor.Itemlist;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.Login.Login;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;
import com.google.android.gms.ads.AdView;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialApp extends Fragment implements GetResponse {

	ArrayList<Itemlist> Allitem;
	private SharedPreferences preferences;
	private View view, footer;
	private AsyncReuse requestServer;
	private String res_special, trending_url;
	private CustomSpecial adapter;
	private String payout, package_name, image, description;
	private String product, category;
	private String token;
	private String uid;
	private String ids;
	private boolean Loadmore = false, onlyOnce = true;
	private String type, res_status;
	private int pageCount = 1, typerefresh = 1, loadonce = 1;
	int limit;
	private String getDealOnce;
	SwipeRefreshLayout swipeRefreshLayout;
	private Itemlist itemlist;
	private String noIncentie_url;
	private AdView mAdView;
	public static final String ARGS_PLACE_NATIVE_ADS = "should_place_native_ads";
	/**
	 * Placement id given to every InMobiNative created in placeNativeAds.
	 */
	private static final long YOUR_PLACEMENT_ID = 1448405705922L;
	private static final String TAG = Deals.class.getSimpleName();

	private static final int MAX_ADS = 50;
	/**
	 * These are the list indexes where ads are inserted, one ad request per entry. MAX_ADS only
	 * sizes mNativeAds, and each placeNativeAds call fills just its first two slots.
	 */
	private static final int[] AD_PLACEMENT_POSITIONS = { 1, 5 };

	ListView listView;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// loadonce starts at 1 and LoadData sets it to 2 when it sends its request, so only the first
		// time the page becomes visible online triggers a load. Later loads come from swipe-to-refresh.
		if (isVisibleToUser && loadonce == 1) {
			LoadData();
		}
	}

	@NonNull
	private final Handler mHandler = new Handler();

	/**
	 * The weak values record which ad produced a row without keeping the ad alive by themselves;
	 * mNativeAds keeps the strong references.
	 */
	Map<Itemlist, WeakReference<InMobiNative>> mNativeAdMap = new HashMap<Itemlist, WeakReference<InMobiNative>>();

	private InMobiNative[] mNativeAds = new InMobiNative[MAX_ADS];

	/**
	 * Each load is asynchronous. On success the callback reads the Allitem field as it is at that
	 * moment, so the ad goes into whichever list the latest reply built, at index position. If the
	 * list is too short, the add throws and that ad is dropped. For example, with three rows the
	 * ad for index 1 fits and makes four rows, but index 5 is past the end and fails.
	 */
	private void placeNativeAds() {
		for (int i = 0; i < AD_PLACEMENT_POSITIONS.length; i++) {
			final int position = AD_PLACEMENT_POSITIONS[i];
			final InMobiNative nativeAd = new InMobiNative(YOUR_PLACEMENT_ID,
					new InMobiNative.NativeAdListener() {

						@Override
						public void onAdLoadSucceeded(final InMobiNative ad) {

							try {
								// adContent is a JSON object.
								JSONObject content = new JSONObject((String) ad
										.getAdContent());

								// Ad rows get type "Sponsored" and a landingURL, so a click on one
								// takes the ACTION_VIEW branch of the item listener.
								itemlist = new Itemlist();
								
								itemlist.setText1(content.getString("title"));
								

								itemlist.setImage(content.getJSONObject(
										"icon")
										.getString("url"));

								itemlist.setText2("Sponsored");
								itemlist.setType("Sponsored");
								itemlist.setAdv_url(content
										.getString("landingURL"));

								Allitem.add(position, itemlist);
								/**
								 * Store a mapping between the item and the ad unit.
								 */
								mNativeAdMap.put(itemlist,
										new WeakReference<InMobiNative>(ad));
								adapter.notifyDataSetChanged();
								Log.e(TAG, "Placed ad unit (" + ad.hashCode()
										+ ") at position " + position);
							} catch (JSONException e) {
								Log.e(TAG + "1111111", e.toString());
							} catch (IndexOutOfBoundsException e) {

								e.printStackTrace();
							}

						}

						@Override
						public void onAdLoadFailed(InMobiNative inMobiNative,
								InMobiAdRequestStatus inMobiAdRequestStatus) {
							Log.e("here",
									"Failed to load ad. "
											+ inMobiAdRequestStatus.getMessage());
						}

						@Override
						public void onAdDisplayed(InMobiNative ad) {

						}

						@Override
						public void onAdDismissed(InMobiNative ad) {

						}

						

						@Override
						public void onUserLeftApplication(InMobiNative ad) {

						}
					});
			nativeAd.load();
			// Ads are stored by loop index, so every call reuses slots 0 and 1 and replaces the
			// earlier ad objects there.
			mNativeAds[i] = nativeAd;
		}
	}

	/**
	 * Re-reads token and uid and resets Allitem on every call. The "Trending" request goes out
	 * only when the connectivity check passes; offline, nothing is sent.
	 */
	private void LoadData() {
		CheckInternet checkInternet = new CheckInternet();
		Context context = getActivity();
		checkInternet.isNetworkAvailable(context, getActivity());

		preferences = getActivity().getSharedPreferences(Constants.Preference,
				Context.MODE_PRIVATE);

		Allitem = new ArrayList<Itemlist>();

		token = preferences.getString(Constants.token, "empty");
		uid = preferences.getString(Constants.ID, "empty");

		// This is set only when the request is made, so with no connection the visibility trigger
		// retries.
		if (checkInternet.isConnected) {
			loadonce = 2;
			// requestServer has to be replaced before getObjectQ and execute, since both act on
			// whatever instance the field holds at that point.
			executeServerReq();
			JSONObject jsonObject = new JSONObject();

			try {

				jsonObject.put("uid", uid);
				jsonObject.put("token", token);
				jsonObject.put("type", "Trending");
				Log.e("show", "+++++++" + jsonObject);
				typerefresh = 2;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestServer.getObjectQ(jsonObject);
			requestServer.execute();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.special_list, container, false);
		Font.getInstance(getActivity());
		FontHelper
				.applyFont(view.findViewById(R.id.main), getActivity());
		CheckInternet checkInternet = new CheckInternet();
		Context context = getActivity();
		checkInternet.isNetworkAvailable(context, getActivity());

		preferences = getActivity().getSharedPreferences(Constants.Preference,
				Context.MODE_PRIVATE);

		token = preferences.getString(Constants.token, "empty");
		uid = preferences.getString(Constants.ID, "empty");

		listView = (ListView) view.findViewById(R.id.special);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View clickOnView,
					int position, long id) {

				try {
					// A position past the end of Allitem is caught below, and the click then does
					// nothing.
					Itemlist data = Allitem.get(position);
					String offerType = "";

					// Only rows built by the two parsers are typed "app": offer_trnding is "offer"
					// for non-incent entries and "trending" for paid and free ones. Any other
					// type, such as a sponsored ad row, hands its adv_url to ACTION_VIEW.
					if (data.getType().equals("app")) {

						offerType = data.getOffer_trnding();

						if (offerType.equals("offer")) {
							Intent intent = new Intent(getActivity(),
									Installation.class);
							intent.putExtra("data",
									String.valueOf(data.getId()));
							startActivity(intent);

						} else if (offerType.equals("trending")) {

							Intent intent = new Intent(getActivity(),
									Special_app_detail.class);
							intent.putExtra("data",
									String.valueOf(data.getId()));
							startActivity(intent);
						}

					} else {
						Intent myIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(data.getAdv_url()));
						startActivity(myIntent);
					}

				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

			}
		});

		// Inflated with no parent; the parsers call removeFooterView with it when the server
		// reports an empty batch.
		footer = inflater.inflate(R.layout.progress, null, false);
		FontHelper.applyFont(footer.findViewById(R.id.main),
				getActivity());

		swipeRefreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.refresh5);
		swipeRefreshLayout.setColorSchemeResources(R.color.orange,
				R.color.green, R.color.blue);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {

				// Refresh data here and set refreshing to false when done
				checkInternet.isNetworkAvailable(context, getActivity());
				if (checkInternet.isConnected) {
					executeServerReqrefresh();
					JSONObject jsonObject = new JSONObject();

					try {

						jsonObject.put("uid", uid);
						jsonObject.put("token", token);
						jsonObject.put("type", "Trending");
						typerefresh = 2;
					} catch (JSONException e) {
						e.printStackTrace();
					}
					requestServer.getObjectQ(jsonObject);
					requestServer.execute();
				} else {
					swipeRefreshLayout.setRefreshing(false);
				}
			}
		});

		return view;
	}

	/**
	 * Uses the same endpoint as executeServerReq but passes false as the second argument. It adds
	 * a completion listener that stops the swipe spinner once AsyncReuse reports the request done.
	 */
	private void executeServerReqrefresh() {
		requestServer = new AsyncReuse(Urls.S_Common, false, getActivity());
		requestServer.getResponse = this;
		requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
			@Override
			public void setOnCompleteRefreshListner(boolean isCompleted) {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	private void executeServerReq() {
		requestServer = new AsyncReuse(Urls.S_Common, true, getActivity());
		requestServer.getResponse = this;

	}

	private void executeServerReqdealslimit() {
		requestServer = new AsyncReuse(Urls.S_special_limit, false,
				getActivity());
		requestServer.getResponse = this;
		requestServer.setCustomRefreshListener(new AsyncReuse.onRefreshCompleteListener() {
			@Override
			public void setOnCompleteRefreshListner(boolean isCompleted) {
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	/**
	 * The "status" and "specialapp" values are JSON text inside strings, so each is parsed again.
	 * A nested status of "0" clears every stored preference, token and uid included, and starts
	 * Login with CLEAR_TASK and NEW_TASK so the existing task is dropped. A JSONException skips
	 * the rest of the parse, placeNativeAds included.
	 */
	public Bitmap getData(String res) {

		try {

			JSONObject object = new JSONObject(res);
			res_status = object.getString("status");
			JSONObject user = new JSONObject(res_status);
			String status = user.getString("status");
			if (status.equals("0")) {

				SharedPreferences.Editor editor = preferences.edit();
				editor.clear();
				editor.commit();
				Intent i = new Intent(getActivity(), Login.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);

			} else {

				String response = object.getString("specialapp");
				JSONObject jsonObject1 = new JSONObject(response);
				JSONArray new_array = new JSONArray(jsonObject1.getString("data"));
				JSONArray new_array1 = new JSONArray(jsonObject1.getString("non-incent"));				
				
				Log.e("new_array", "+++++++++++++" + new_array);
				Log.e("new_array1", "+++++++++++++" + new_array1);

							trending_url = jsonObject1.getString("surl");

							// The old adapter is detached and Allitem replaced before parsing.
							// When "data" is empty, nothing from "non-incent" is added either, and
							// the list stays without an adapter.
							listView.setAdapter(null);
							Allitem = new ArrayList<Itemlist>();
							if (new_array.length() > 0) {
								addItemsToList(new_array);

								if (new_array1.length() > 0) {
									addItemsToLists(new_array1);
								}

								adapter = new CustomSpecial(getActivity(),
								Allitem, R.layout.special_layout);
								listView.setAdapter(adapter);
							}
				}

				// This runs after either branch, so ads are requested even on the logout path;
				// whether they get inserted depends on Allitem's length when they arrive.
				placeNativeAds();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * Appends only "Non Incentive" entries from the non-incent array; entries of any other
	 * product_type are skipped but still counted in limit. A first element whose status is "0"
	 * marks the batch empty: nothing is added, the refresh spinner stops and the footer is
	 * removed.
	 */
	private void addItemsToLists(JSONArray new_array1) {

		try {

			if (new_array1.getJSONObject(0).getString("status").equals("0")) {

				swipeRefreshLayout.setRefreshing(false);

				listView.removeFooterView(footer);

			} else {

				limit += new_array1.length();
				for (int ar = 0; ar < new_array1.length(); ar++) {
					try {

						itemlist = new Itemlist();
						JSONObject object = new_array1.getJSONObject(ar);
						if (object.getString("product_type").equals("Non Incentive")) {

							payout = object.getString("payout_money");
							category = object.getString("off_cate");
							image = object.getString("logo_img");
							description = object.getString("description");
							product = object.getString("product_name");
							package_name = object.getString("app_package");
							ids = object.getString("offer_id");
							type = object.getString("product_type");
							// Every kept entry overwrites Constants.offer_id, so afterwards the
							// preference holds the id of the last entry kept. This list is parsed
							// after addItemsToList, so a kept non-incent entry takes precedence.
							preferences.edit().putString(Constants.offer_id, ids)
									.commit();
							if (type.equals("Non Incentive")) {
								itemlist.setPayout_type("Non Incentive");
								itemlist.setPrice_button("Must Have");
							}

							itemlist.setText2(category);
							// Marks the row so that a click on it opens Installation.
							itemlist.setOffer_trnding("offer");
							itemlist.setText3(description);
							itemlist.setText1(product);
							// A non-numeric offer_id lands in the catch below, which skips only this
							// entry.
							itemlist.setId(Integer.parseInt(ids));
							itemlist.setImage(trending_url + image);
							itemlist.setType("app");
							Allitem.add(itemlist);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Has the same shape as addItemsToLists but reads the "data" array. It keeps only entries
	 * whose type is "paid" or "free" and tags them "trending", so a click opens
	 * Special_app_detail.
	 */
	private void addItemsToList(JSONArray new_array) {

		try {

			if (new_array.getJSONObject(0).getString("status").equals("0")) {

				swipeRefreshLayout.setRefreshing(false);

				listView.removeFooterView(footer);

			} else {

				limit += new_array.length();
				for (int ar = 0; ar < new_array.length(); ar++) {
					try {

						itemlist = new Itemlist();
						JSONObject object = new_array.getJSONObject(ar);
						// The check is case-sensitive, so a type such as "Paid" or "FREE" is
						// skipped.
						if (object.getString("type").equals("paid") || object.getString("type").equals("free")){

						
							payout = object.getString("app_price");
							category = object.getString("category");
							image = object.getString("logo_img");
							description = object.getString("description");
							product = object.getString("app_name");
							package_name = object.getString("app_name");
							ids = object.getString("app_id");
							type = object.getString("type").toLowerCase();
							preferences.edit().putString(Constants.offer_id, ids)
									.commit();
							if (type.equals("paid")) {
								itemlist.setPayout_type("paid");
								payout = object.getString("app_price");
								itemlist.setPrice_button("Save");
								// Paid rows show the price in their label: an app_price of "49"
								// gives "Save Rs.49".
								itemlist.setText6("Save"+" Rs."+payout);
							} else {
								itemlist.setPayout_type("free");
								itemlist.setPrice_button("Free");
							}

							itemlist.setText2(category);
							itemlist.setOffer_trnding("trending");
							itemlist.setText3(description);
							itemlist.setText1(product);
							// A non-numeric app_id throws here, and the per-entry catch skips only
							// that entry.
							itemlist.setId(Integer.parseInt(ids));
							itemlist.setType("app");
							itemlist.setImage(trending_url + image);
							Allitem.add(itemlist);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
