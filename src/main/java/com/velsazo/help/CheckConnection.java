/*
 * Checks a URL with one GET request off the main thread while a cancelable progress dialog is
 * shown, then opens the activity class given to the constructor. onPreExecute shows the dialog,
 * doInBackground runs check on the first argument and stores any exception message in err, and
 * onPostExecute dismisses the dialog and starts the activity. The err field carries the result
 * from the background step to the UI step. The "checkConnect" extra is attached only when err is
 * non-null.
 */
package com.velsazo.help;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CheckConnection extends AsyncTask<String, Void, Void> {
    private String err;
    private ProgressDialog ringProgressDialog;
    private Context context;
    private Class request;

    public CheckConnection(Context context, Class request) {
        this.context =  context;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        ringProgressDialog = ProgressDialog.show(context, "Please wait ...", "Connect to the Server ...", true);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.show();
    }


    @Override
    protected Void doInBackground(String... myurl) {
        try {
            this.err = null;
            // Only the first argument is checked. Any exception is caught below, including the one
            // thrown when execute was called with no argument. An exception whose message is null
            // leaves err null, so the next activity sees no error.
            check(myurl[0]);
        } catch (Exception ex){
            this.err = ex.getMessage();
        }
        return null;
    }

    private void check(String myurl) throws Exception {
        InputStream is = null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(myurl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            // Any status other than 200 counts as a failure, redirects included, and the status
            // code is put into the exception message.
            if (response != HttpURLConnection.HTTP_OK)
                throw new Exception("Can nnot connect to Server [" + response + "]");
            return;
        } finally {
            if (is != null) {
                is.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if(ringProgressDialog != null ){
            ringProgressDialog.dismiss();
        }
        ringProgressDialog = null;
        Intent intent = new Intent(this.context, this.request);
        // The started activity tells success from failure only by whether this extra is present.
        if (err != null) {
            intent.putExtra("checkConnect",err);
        }
        context.startActivity(intent);
    }
}
