/*
 * Runs a keyword search from a toolbar text field and lists the matching deals. Pressing the
 * keyboard's search action calls performSearch. It reads and clears the field, then, if the field
 * held text and the connectivity flag is set, sends a fresh AsyncReuse request carrying the stored
 * id, the token and the typed key. AsyncReuse answers through the GetResponse interface by calling
 * getData, which parses the reply into Allitem and a new SearchAdapter on search_list. Tapping a
 * row opens CouponsDetail with that row's deal id, so a click depends on Allitem holding the same
 * rows, in the same order, as the adapter.
 */
package com.DallaTor.Dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.DallaTor.Adaptor.Itemlist;
import com.DallaTor.Adaptor.SearchAdapter;
import com.DallaTor.Fonts.Font;
import com.DallaTor.Fonts.FontHelper;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.CheckInternet;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchToolbar extends ActionBarActivity implements GetResponse {

	private ImageButton back, clearText;
	private LinearLayout linear;
	private Context context;
	private SharedPreferences preferences;
	private CheckInternet checkInternet;
	private AsyncReuse requestServer;
	private AutoCompleteTextView search;
	private String[] cate = { "Coupon", "Link" };
	private String[] cate_device = { "Web", "Mobile" };

	String token;
	String uid;
	private ArrayList<Itemlist> Allitem;

	ListView search_list;
	Itemlist itemlist;

	String stype;
	private Spinner spinner_brand, spinner_device;
	private SearchAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_toolbar);

		Font.getInstance(getApplicationContext());
		FontHelper.applyFont(findViewById(R.id.l), getApplicationContext());
		checkInternet = new CheckInternet();
		context = this;
		checkInternet.isNetworkAvailable(context, this);
		preferences = getSharedPreferences(Constants.Preference,
				Context.MODE_PRIVATE);

		linear = (LinearLayout) findViewById(R.id.l);

		// A missing preference gives the literal "empty", which is then sent as-is with each
		// search request.
		token = preferences.getString(Constants.token, "empty");
		uid = preferences.getString(Constants.ID, "empty");

		search_list = (ListView) findViewById(R.id.search_list);

		searchView();
		closeActivity();
		clearText();

		search_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(SearchToolbar.this,
						CouponsDetail.class);
				// The click position indexes Allitem directly, so the id passed on is the deal_id
				// parsed for that row, sent as a String extra under "id".
				String key = String.valueOf(Allitem.get(position).getId());
				intent.putExtra("id", key);
				startActivity(intent);

			}
		});

	}


	// clear the search field
	public void clearText() {

		clearText = (ImageButton) findViewById(R.id.close);

		clearText.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Only the text is emptied; the result rows already shown stay in the list.
				search.setText("");

			}
		});

	}

	// close activity
	public void closeActivity() {
		back = (ImageButton) findViewById(R.id.back);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// The soft keyboard is dismissed with the root layout's window token before the
				// activity finishes.
				imm.hideSoftInputFromWindow(linear.getWindowToken(), 0);
				finish();
			}
		});

	}

	public void searchView() {

		search = (AutoCompleteTextView) findViewById(R.id.search_view);

		// run the search when the keyboard's search action is pressed
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					performSearch();
					handled = true;
				}
				// Any other IME action returns false and is left to the default handling.
				return handled;
			}
		});
	}

	private void performSearch() {

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(linear.getWindowToken(), 0);
		String search_type = search.getText().toString();

		// The text is captured before the field is cleared, so the field is emptied even when the
		// search is rejected. Only the exact empty string is rejected; a key made only of spaces
		// is still sent.
		search.setText("");
		if (search_type.equals("")) {
			Toast.makeText(SearchToolbar.this, "Search Field Empty",
					Toast.LENGTH_LONG).show();
		} else if (checkInternet.isConnected) {
			// executeServerReq must run first because it replaces requestServer with a new
			// AsyncReuse that reports to this activity; getObjectQ and execute below act on that
			// instance. isConnected is not re-checked here, so it holds whatever the
			// isNetworkAvailable call in onCreate left.
			executeServerReq();
			JSONObject jObject = new JSONObject();

			try {
				jObject.put("id", uid);
				jObject.put("token", token);
				jObject.put("key", search_type);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			requestServer.getObjectQ(jObject);
			requestServer.execute();
		}

	}

	private void executeServerReq() {
		requestServer = new AsyncReuse(Urls.S_Search, true, this);
		requestServer.getResponse = this;

	}

	/**
	 * Called with the raw reply text. Both "data" and each element's ZpBrand and ZpDeal hold JSON
	 * inside strings, so each is parsed a second time. Link deals show their image_banner and all
	 * other deals show the brand logo, each prefixed with baseurl: with baseurl "img/" and logo
	 * "a.png" the image becomes "img/a.png". The method always returns null; its real result is
	 * the rebuilt list on screen.
	 */
	public Bitmap getData(String res) {

		try {
			JSONObject jsonObject = new JSONObject(res);
			String base_img = jsonObject.getString("baseurl");
			JSONArray jsonArray = new JSONArray(jsonObject.getString("data"));

			ArrayList<Itemlist> items = new ArrayList<Itemlist>();

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject1 = jsonArray.getJSONObject(i);
				String ZpBrand = jsonObject1.getString("ZpBrand");
				String ZpDeal = jsonObject1.getString("ZpDeal");

				JSONObject object = new JSONObject(ZpBrand);
				JSONObject object1 = new JSONObject(ZpDeal);

				itemlist = new Itemlist();
				itemlist.setSource(object.getString("name"));
				
				if (object1.getString("deal_cate")
						.equals("Link")) {
					itemlist.setImage(base_img +
							object1.getString("image_banner"));
				} else {
					itemlist.setImage(base_img + object.getString("logo"));
				}
				
				itemlist.setText1(object1
						.getString("campaign"));
				itemlist.setId(Integer.parseInt(object1
						.getString("deal_id")));
				items.add(itemlist);
			}
			// Taken only once every element has parsed, so the list on screen and Allitem stay alike.
			Allitem = items;
			adapter = new SearchAdapter(this, Allitem);
			search_list.setAdapter(adapter);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
}
