/*
 * Handles package-install broadcasts for apps that the local database tracks and has not yet
 * marked as reported. For such a package it reads the install date from the APK file's
 * modification time and posts uid, token, status, package, date and offer id to the status
 * endpoint. It also shows a thank-you notification that opens the installed app. The server reply
 * comes back through getData, which updates the local row when the reply's status is "1". db and
 * contacts are fields shared by onReceive and getData, so getData relies on a prior onReceive
 * having set them.
 */
package com.DallaTor.Referal_Google_play;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.DallaTor.Database.DatabaseHandler;
import com.DallaTor.GetSet.DataBaseGETTERSEtter;
import com.DallaTor.R;
import com.DallaTor.Utils.AsyncReuse;
import com.DallaTor.Utils.Constants;
import com.DallaTor.Utils.GetResponse;
import com.DallaTor.Utils.Urls;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class packageReciever extends BroadcastReceiver implements GetResponse
{

	DataBaseGETTERSEtter contacts;
	private DatabaseHandler db;
	NotificationManager NM;
	private SharedPreferences sharedPreferences;
	private String uid, token;
	private String dateString;
	private AsyncReuse requestServer;
	@Override
	public void onReceive(Context context, Intent intent)
	{

		try
		{

			// Kept in a field because getData uses it after the request completes.
			db = new DatabaseHandler(context);

			String act = intent.getAction();

			if (Intent.ACTION_PACKAGE_ADDED.equals(act))
			{

				// For a "package:" data URI, the scheme-specific part is the package name.
				String packageName = intent.getData().getEncodedSchemeSpecificPart();

				PackageManager pm = context.getPackageManager();
				ApplicationInfo ai;
				try
				{
					ai = pm.getApplicationInfo(packageName, 0);
				} catch (final PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
					ai = null;
				}
				// When the package lookup fails, the label falls back to "???".
				final String applicationName = (String) (ai != null ? pm.getApplicationLabel(ai) : "???");

				// Only offers that are tracked and not yet reported are handled
				if (db.isAppAInstalledONot(packageName) && !db.isStatusNot0(packageName))
				{
					// Stored in a field so getData can update this same row later.
					contacts = db.getDataFromTable(packageName);
					ApplicationInfo ai1;
					try
					{
						ai1 = pm.getApplicationInfo(packageName, 0);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
						// The APK file's last-modified time stands in for the install date and is
						// formatted as year/month/day.
						long installed = new File(ai1.sourceDir).lastModified();
						Date installDate = new Date(installed);
						dateString = formatter.format(installDate);

					}
					catch (final PackageManager.NameNotFoundException e)
					{
						// On failure, dateString keeps its earlier value, or null on a first run,
						// in which case put drops "instime".
						e.printStackTrace();
					}
					// Report to the server that the offer was installed
					sharedPreferences = context.getSharedPreferences(Constants.Preference, Context.MODE_PRIVATE);
					uid = sharedPreferences.getString(Constants.ID, "empty");
					token = sharedPreferences.getString(Constants.token, "empty");
					// This must come before getObjectQ below, which uses requestServer.
					executeServerReq();

					JSONObject jSonObject = new JSONObject();
					try
					{
						jSonObject.put("uid", uid);
						jSonObject.put("token", token);
						jSonObject.put("status", "1");
						jSonObject.put("type", contacts.get_package_name());
						jSonObject.put("instime", dateString);
						jSonObject.put("pid", contacts.getApid());
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					requestServer.getObjectQ(jSonObject);
					requestServer.execute();

					NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					PackageManager manager = context.getPackageManager();

					BitmapFactory.decodeResource(context.getResources(),
							R.drawable.playstore_icon);

					NotificationCompat.Builder b;
					Intent i = manager.getLaunchIntentForPackage(packageName);
					// A package with no launcher activity has no launch intent; its notification opens nothing.
					PendingIntent startPIntent = i == null ? null : PendingIntent.getActivity(context, 0, i, 0);
					b = new NotificationCompat.Builder(context);
					// setDefaults is called twice, and the later sound-and-lights value replaces
					// DEFAULT_ALL.
					b.setAutoCancel(true)
							.setDefaults(Notification.DEFAULT_ALL)
							.setWhen(System.currentTimeMillis())
							.setSmallIcon(R.drawable.ic_launcher)
							.setContentTitle("DallaTor")
							.setContentText("Thank you for installing " + applicationName)
							.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS)
							.setContentInfo("Info");
					b.setContentIntent(startPIntent);
					// The sound URI points at a raw resource by its numeric id.
					b.setSound(Uri.parse("android.resource://com.DallaTor/" + R.raw.notifi));

					// Because the id is fixed at 1, each new install notification replaces the
					// previous one.
					notificationManager.notify(1, b.build());

				}
			}

			else if (Intent.ACTION_PACKAGE_REMOVED.equals(act))
			{
			}
		}
		catch (IllegalStateException e){e.printStackTrace();}


	}
	private void executeServerReq()
	{
		requestServer=new AsyncReuse(Urls.UpdateStatus,false);
		requestServer.getResponse=this;
	}
//Method to convert url to bitmap for loading image
	public Bitmap getBitmapFromURL(String strURL) {
		// The connection is disconnected in finally, even after a return. Any exception yields
		// null.
		HttpURLConnection connection = null;
		try {
			URL url = new URL(strURL);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (connection != null) connection.disconnect();
		}
	}

	@Override
	public Bitmap getData(String objects)
	{
		try
		{

			JSONObject jsonObject = new JSONObject(objects);
			// Only a reply with status "1" updates the database; any other reply is ignored.
			if (jsonObject.getString("status").equals("1"))
			{
				// This uses contacts from the last onReceive, so a second install arriving before
				// this reply would update that later package's row.
				db.updatestatus(contacts.getApid(), contacts.getD_status());
			}
		}
		catch (JSONException e){e.printStackTrace();}
		return null;
	}
}
