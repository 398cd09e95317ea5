package org.bellavex.igearspunch;

import android.content.Context;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts form parameters to a URL and parses the reply as a JSON object. Any failure throws.
 */
public class JSONParser {
	/**
	 * downloadJson hands in its context; posting and parsing need none.
	 */
	public JSONParser(Context context) {
	}

	public JSONObject getJSONFromUrl(String url, List<NameValuePair> postParameters) throws Exception {
		DefaultHttpClient httpClient = new HttpClientBuilder().build();
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(new UrlEncodedFormEntity(postParameters, "UTF-8"));
			HttpResponse response = httpClient.execute(httpPost);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
