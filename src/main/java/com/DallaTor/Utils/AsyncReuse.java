/*
 * One-shot POST helper built on AsyncTask. Callers construct it with a URL, set the JSON body with
 * getObjectQ, optionally set a refresh listener and getResponse, and then call execute.
 * onPreExecute may show a progress dialog, doInBackground runs the HTTP exchange off the main
 * thread, and onPostExecute closes the dialog and reports the result.
 */
package com.DallaTor.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Posts a JSON body to a URL and hands the reply text to getResponse.getData on the main thread.
 * A request that fails reaches only the refresh listener.
 */
public class AsyncReuse extends AsyncTask<Void, Void, String> {

    public GetResponse getResponse;
    private final String url;
    private final boolean showDialog;
    private Context context;
    /**
     * The body defaults to an empty object, so a request without getObjectQ posts "{}".
     */
    private JSONObject body = new JSONObject();
    private ProgressDialog dialog;
    private onRefreshCompleteListener refreshListener;

    public interface onRefreshCompleteListener {
        void setOnCompleteRefreshListner(boolean isCompleted);
    }

    public AsyncReuse(String url, boolean showDialog, Context context) {
        this.url = url;
        this.showDialog = showDialog;
        this.context = context;
    }

    /**
     * With no context, no dialog is shown, because null is not an Activity.
     */
    public AsyncReuse(String url, boolean showDialog) {
        this(url, showDialog, null);
    }

    public void getObjectQ(JSONObject jObject) {
        body = jObject;
    }

    public void setCustomRefreshListener(onRefreshCompleteListener listener) {
        refreshListener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Only a live Activity can host the dialog. A plain Context or a finishing activity gets
        // none, and the request still runs.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = ProgressDialog.show(context, null, "Please wait...", true, false);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take up to 15 seconds, and each read up to 30 seconds, before an
            // exception ends the request with null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 counts as failure and returns null, even another 2xx
            // status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return reply.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String reply) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (refreshListener != null) {
            // The listener receives true for a reply and false for any failure, and it is told
            // before getData runs.
            refreshListener.setOnCompleteRefreshListner(reply != null);
        }
        if (reply != null && getResponse != null) {
            getResponse.getData(reply);
        }
    }
}
