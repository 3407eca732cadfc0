/*
 * Shows toasts and OK dialogs, optionally spoken through TextToSpeech, and locks or unlocks screen
 * rotation around them. It also runs one HTTP request per Task off the UI thread. A Task is set up
 * with setRequest, addPostParams and setPostMessage before execute. onPreExecute shows a progress
 * dialog and locks rotation, doInBackground picks a GET, POST or status-only request, and
 * onPostExecute relaunches the activity's own class in a fresh task with the body, error text and
 * status code as intent extras. syncInfoDialog keeps a background task alive until its dialog's OK
 * button is pressed.
 */
package com.pelnetec;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.speech.tts.TextToSpeech;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

public class ActivityHelper {
	/**
	 * Request kinds for Task.setRequest; any other value, including 0 from a never-set field,
	 * falls through to the status-only request.
	 */
	public static final int RESP_CODE_METHOD = 0;
	public static final int POST_METHOD = 1;
	public static final int GET_METHOD = 2;
	/**
	 * Intent extra keys read by the relaunched activity; the response body itself goes under the
	 * literal key "data".
	 */
	public static final String RESP_ERROR_KEY = "error_data";
	public static final String RESP_CODE_KEY = "url_code";
	private Activity activity;

	public ActivityHelper(Activity activity) {
		this.activity = activity;
	}

	public void showMessage(Context context, int msgId) {
		Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
	}

	public void showMessage(Context context, String msg, TextToSpeech tts) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		if (tts != null) {
			tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null);
		}
	}

	/**
	 * false stops the sensor from rotating the screen and true lets it rotate again; dialogs and
	 * tasks pass false when they show and true when they close.
	 */
	public void activityOrientation(boolean enabled) {
		if (enabled == false) {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		} else {
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	public interface TaskListener {
		public void endTask(InputStream data, int urlResponseCode, String errorStr);
	}

	/**
	 * doInBackground writes buffer, errBuffer and code, and onPostExecute reads them after the
	 * background work finishes. An AsyncTask runs only once, so set the request kind, headers and
	 * body before calling execute.
	 */
	public class Task extends AsyncTask<String, Void, Void> {
		private Activity activity;
		private int req;
		/**
		 * Holds the body of a 200 response; if it stays null, no "data" extra is sent.
		 */
		private StringBuffer buffer;
		/**
		 * Holds the error body of a non-200 response, or the exception message.
		 */
		private StringBuffer errBuffer;
		/**
		 * HTTP status; it stays 0 if the request fails before any response arrives.
		 */
		private int code;
		private String outMsg;
		/**
		 * Sent as request headers, not form fields; the POST body comes from outMsg.
		 */
		private HashMap<String, String> postParams;
		private TaskListener listener;
		private ProgressDialog ringProgressDialog;

		public Task(Activity activity, TaskListener listener) {
			this.activity = activity;
			this.listener = listener;
			postParams = new HashMap<String, String>();
		}

		public void setRequest(int req) {
			this.req = req;
		}

		/**
		 * doPost calls getBytes on this value, so it must be non-null before a POST runs.
		 */
		public void setPostMessage(String msg) {
			this.outMsg = msg;
		}

		public void addPostParams(String key, String value) {
			postParams.put(key, value);
		}

		@Override
		protected void onPreExecute() {
			// The dialog can be cancelled by the user, but that does not stop the request.
			ringProgressDialog = ProgressDialog.show(activity, "Please wait ...", "Task In Progress ...", true);
			ringProgressDialog.setCancelable(true);
			activityOrientation(false);
			ringProgressDialog.show();
		}

		/**
		 * Sends outMsg as a UTF-8 XML body. The reply goes into buffer on HTTP 200 and into
		 * errBuffer otherwise.
		 */
		private void doPost(String url) {
			URL address;
			try {
				address = new URL(url);
				URLConnection urlConnection = address.openConnection();

				HttpURLConnection post;
				// Both branches end as the same HttpURLConnection and are used alike afterwards.
				if (url.startsWith("https://")) {
					post = (HttpsURLConnection) urlConnection;
				} else {
					post = (HttpURLConnection) urlConnection;
				}
				// Allows 50 s to connect and 40 s for each read.
				post.setConnectTimeout(50000);
				post.setDoInput(true);
				post.setDoOutput(true);
				post.setRequestMethod("POST");
				// Walks keys and values in step, relying on both views of the same HashMap
				// iterating in the same order.
				Iterator<String> it = postParams.keySet().iterator();
				Iterator<String> it_value = postParams.values().iterator();
				while (it.hasNext()) {
					String key = it.next();
					String value = it_value.next();
					post.setRequestProperty(key, value);
				}
				post.setRequestProperty("Content-type", "text/xml; charset=utf-8");
				// Content-Length counts the UTF-8 bytes that the writer below sends.
				post.setRequestProperty("Content-Length", String.valueOf(outMsg.getBytes("UTF-8").length));
				post.setReadTimeout(40000);
				OutputStream outStream = post.getOutputStream();
				Writer out = new OutputStreamWriter(outStream, "UTF-8");
				out.write(outMsg);
				out.flush();
				out.close();
				// getResponseCode sends the request and blocks until the status arrives; any code
				// other than 200, other 2xx included, takes the error branch.
				code = post.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					// Error buffer;
					InputStream inStream = post.getErrorStream();
					// Decodes UTF-8 in chunks of 4 chars and appends only the first count of each
					// read, because the last chunk may be short; a 10-char body reads 4, 4, then
					// 2.
					Reader in = new InputStreamReader(new BufferedInputStream(inStream, 4), "UTF-8");
					errBuffer = new StringBuffer();
					char[] buffArray = new char[4];
					int count = -1;
					while ((count = in.read(buffArray)) != -1) {
						for (int i = 0; i < count; i++) {
							errBuffer.append(buffArray[i]);
						}
					}
				} else {
					// Normal buffer ...
					InputStream inStream = post.getInputStream();
					Reader in = new InputStreamReader(new BufferedInputStream(inStream, 4), "UTF-8");
					buffer = new StringBuffer();
					char[] buffArray = new char[4];
					int count = -1;
					while ((count = in.read(buffArray)) != -1) {
						for (int i = 0; i < count; i++) {
							buffer.append(buffArray[i]);
						}
					}
				}
				post.disconnect();
			} catch (Exception e) {
				// A fresh buffer drops any partial error text, while buffer keeps what it held; a
				// null message appends the text "null".
				errBuffer = new StringBuffer();
				errBuffer.append(e.getMessage());
			}
		}

		/**
		 * Reads the reply the same way doPost does, but sends no body, relying on GET as the
		 * connection's default method.
		 */
		private void doGet(String url) {
			URL address;
			try {
				address = new URL(url);
				URLConnection urlConnection = address.openConnection();
				HttpURLConnection connection;
				if (url.startsWith("https://")) {
					connection = (HttpsURLConnection) urlConnection;
				} else {
					connection = (HttpURLConnection) urlConnection;
				}
				connection.setConnectTimeout(50000);
				connection.setDoInput(true);
				connection.setReadTimeout(40000);
				code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					// Error buffer;
					InputStream inStream = connection.getErrorStream();
					Reader in = new InputStreamReader(new BufferedInputStream(inStream, 4), "UTF-8");
					errBuffer = new StringBuffer();
					char[] buffArray = new char[4];
					int count = -1;
					while ((count = in.read(buffArray)) != -1) {
						for (int i = 0; i < count; i++) {
							errBuffer.append(buffArray[i]);
						}
					}
				} else {
					// Normal buffer ...
					InputStream inStream = connection.getInputStream();
					Reader in = new InputStreamReader(new BufferedInputStream(inStream, 4), "UTF-8");
					buffer = new StringBuffer();
					char[] buffArray = new char[4];
					int count = -1;
					while ((count = in.read(buffArray)) != -1) {
						for (int i = 0; i < count; i++) {
							buffer.append(buffArray[i]);
						}
					}
				}
				connection.disconnect();
			} catch (Exception e) {
				errBuffer = new StringBuffer();
				errBuffer.append(e.getMessage());
			}

		}

		/**
		 * Sends a GET only for its status code. A 200 body is never read, and an error body is
		 * captured only when getErrorStream returns one.
		 */
		private void getResponseCode(String url) {
			URL address;
			try {
				address = new URL(url);
				URLConnection urlConnection = address.openConnection();
				HttpURLConnection connection;
				if (url.startsWith("https://")) {
					connection = (HttpsURLConnection) urlConnection;
				} else {
					connection = (HttpURLConnection) urlConnection;
				}
				connection.setConnectTimeout(50000);
				connection.setDoInput(true);
				connection.setReadTimeout(40000);
				code = connection.getResponseCode();
				InputStream inStream = null;
				if (code != HttpURLConnection.HTTP_OK) {
					// Error buffer;
					inStream = connection.getErrorStream();
				}
				if (inStream != null) {
					Reader in = new InputStreamReader(new BufferedInputStream(inStream, 4), "UTF-8");
					errBuffer = new StringBuffer();
					char[] buffArray = new char[4];
					int count = -1;
					while ((count = in.read(buffArray)) != -1) {
						for (int i = 0; i < count; i++) {
							errBuffer.append(buffArray[i]);
						}
					}
				}
				connection.disconnect();
			} catch (Exception e) {
				errBuffer = new StringBuffer();
				errBuffer.append(e.getMessage());
			}

		}

		@Override
		protected Void doInBackground(String... urls) {
			// Only the first URL passed to execute is used.
			switch (req) {
			case GET_METHOD:
				doGet(urls[0]);
				break;
			case POST_METHOD:
				doPost(urls[0]);
				break;
			default:
				getResponseCode(urls[0]);
				break;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread. It closes the progress dialog, unlocks rotation, and hands
			// the results to a new instance of this activity as intent extras.
			ringProgressDialog.cancel();
			ringProgressDialog.dismiss();
			activityOrientation(true);
			Intent i = new Intent(activity, activity.getClass());
			if (buffer != null) {
				i.putExtra("data", buffer.toString());
			}
			// Error text that is only whitespace is left out.
			if (errBuffer != null && errBuffer.toString().trim().length() > 0) {
				i.putExtra(RESP_ERROR_KEY, errBuffer.toString());
			}
			i.putExtra(RESP_CODE_KEY, code);
			// CLEAR_TASK together with NEW_TASK clears the existing task before the new instance
			// starts; NEW_TASK is also required because the start goes through the application
			// context.
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.getApplicationContext().startActivity(i);
		}

		/**
		 * Same as the outer method, but acts on the activity given to this Task.
		 */
		public void activityOrientation(boolean enabled) {
			if (enabled == false) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}

	}

	/**
	 * Shows an info dialog and keeps an AsyncTask polling every 200 ms until OK is pressed. With
	 * exitApp, OK finishes the activity and moves its task to the back; otherwise OK unlocks
	 * rotation.
	 */
	public void syncInfoDialog(final String title, final String message, final boolean exitApp) {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
			private AlertDialog.Builder dlg = null;
			// volatile because onClick sets it on the UI thread while doInBackground polls it on
			// another thread.
			private volatile boolean hasCanceled = false;

			@Override
			protected void onPreExecute() {
				dlg = displayInfoDialog(title, message, null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
						hasCanceled = true;
						if (exitApp == true) {
							activity.finishFromChild(activity);
							activity.moveTaskToBack(true);
						} else {
							activityOrientation(true);
						}
					}
				});
			}

			@Override
			protected Void doInBackground(Void... params) {
				// The dialog cannot be cancelled, so only the OK handler ends this loop.
				while (hasCanceled == false) {
					try {
						Thread.sleep(200);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
			}

		};
		task.execute();
	}

	/**
	 * Locks rotation, shows a non-cancelable dialog with one OK button, and speaks the message if
	 * txt2sp is non-null. Returns the builder, or null if building or showing throws. The default
	 * OK handler closes the dialog and unlocks rotation, so a caller's own listener must unlock
	 * rotation itself.
	 */
	public AlertDialog.Builder displayInfoDialog(String title, String message, TextToSpeech txt2sp,
			DialogInterface.OnClickListener onCloseListener) {
		try {
			activityOrientation(false);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(title);
			builder.setCancelable(false);
			builder.setMessage(message);
			builder.setIcon(R.drawable.ic_launcher);
			if (onCloseListener != null) {
				builder.setPositiveButton("OK", onCloseListener);
			} else {
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						dialog.dismiss();
						activityOrientation(true);
					}
				});

			}
			builder.show();
			if (txt2sp != null) {
				txt2sp.speak(message, TextToSpeech.QUEUE_FLUSH, null);
			}
			return builder;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
