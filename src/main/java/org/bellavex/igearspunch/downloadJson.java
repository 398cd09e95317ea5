/*
 * Posts form parameters to a URL off the main thread through JSONParser and reports the parsed
 * JSONObject back on the UI thread. onPreExecute shows a LoadingDialog, doInBackground returns
 * either exception text or null, and onPostExecute dismisses the dialog and turns that result into
 * exactly one of a JSON object or an Exception for the listener. The taskNumber is echoed back so
 * one listener can tell several requests apart.
 */
package org.bellavex.igearspunch;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class downloadJson extends AsyncTask<String, String, String>{

	private Context mContext;
	private ArrayList<NameValuePair> postParameters;
	private String TAG="downloadJson";
	private String url;
	private JSONObject json;
	private String filePath =null;
	private  boolean mShowLoadingEffect = true; //show a loading dialog while the task runs
	private int taskNumber;
	Dialog mLoadingDialog;

	public interface OnTaskCompleted {
		/**
		 * Exactly one of file and e is non-null on each call.
		 */
		void onTaskCompleted(JSONObject file,Exception e,int taskNumber);
	}

	private OnTaskCompleted listener;

	public downloadJson(Context context , OnTaskCompleted listener,String url,ArrayList<NameValuePair> postParameters ,int taskNumber)
	{
		if(Globalvar.DEBUG)Log.d(TAG, TAG+"downloadJson constructor,fire by:"+context.toString()) ;
		this.listener = listener;
		this.url = url;
		this.mContext = context;
		this.postParameters = postParameters;
		this.taskNumber = taskNumber;

	}
	public downloadJson(Context context , OnTaskCompleted listener,String url,ArrayList<NameValuePair> postParameters ,String filePath,int taskNumber)
	{
		this.listener = listener;
		this.url = url;
		this.mContext = context;
		this.postParameters = postParameters;
		this.filePath = filePath;
		this.taskNumber = taskNumber;

	}
	@Override
	protected void onPreExecute()
	{
		if(Globalvar.DEBUG)Log.d(TAG, TAG + " onPreExecute");
		super.onPreExecute();
		// A failure to create or show the dialog is only printed, so the download still runs.
		if(mShowLoadingEffect){
			try {
				mLoadingDialog = new LoadingDialog(mContext);
				mLoadingDialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

	}

	@Override
	protected String doInBackground(String... params) {
		// The igt_debug suffix appears only in the log; the request uses url unchanged.
		if(Globalvar.DEBUG)Log.d(TAG, " downloadJson URL=" + url+"&igt_debug=show_sql");
		if(Globalvar.DEBUG)for(NameValuePair nvp : postParameters)Log.d(TAG, nvp.getName()+ "  =  " + nvp.getValue());



		String exception = null;



		JSONParser jParser = new JSONParser(mContext);

		try {
			// Call api and parse data in JSON format
			json = jParser.getJSONFromUrl(url, postParameters);

		} catch (Exception e) {
			if(Globalvar.DEBUG)Log.d(TAG,"json parser error="+e.toString()) ;
			e.printStackTrace();
			// The exception is passed on as text and rebuilt as a plain Exception in
			// onPostExecute, so its original type is lost.
			exception = e.toString();
		}
		return exception;
	}


	@Override
	protected void onPostExecute(String result) {


		// Null when the dialog could not be created.
		if(mLoadingDialog!=null){

			mLoadingDialog.dismiss();
		}


		// Without a listener the result is dropped after the dialog closes.
		if(listener == null){

			return;
		}

		// A caught exception takes priority; a call that threw nothing but produced no object is
		// reported as "JSON return null".
		if (result != null){

			listener.onTaskCompleted(null, new Exception(result),taskNumber);
		}else if (json == null) {

			listener.onTaskCompleted(null, new Exception("JSON return null"), taskNumber);
		} else {

			listener.onTaskCompleted(json, null, taskNumber);
		}

	}



}
