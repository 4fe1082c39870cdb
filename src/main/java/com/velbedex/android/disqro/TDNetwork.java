/*
 * Fetches a URI with an HTTP/1.1 GET and returns the body decoded as UTF-8. It returns null when
 * the status is anything but 200 or when an IOException occurs. Each call creates its own client
 * with 60-second connect and read timeouts, and shuts its connection manager down in finally.
 */
package com.velbedex.android.disqro;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class TDNetwork{

	public String getTDString(URI myuri) {
		String tdString = null;
		final HttpClient httpclient = new DefaultHttpClient();
		try{
			
			final HttpParams params = httpclient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, 60000);
			HttpConnectionParams.setSoTimeout(params, 60000);
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			
			final HttpGet httpget = new HttpGet(myuri);
			final HttpResponse httpres = httpclient.execute(httpget);
			if(httpres.getStatusLine().getStatusCode()==200){
				tdString=EntityUtils.toString(httpres.getEntity(), "UTF-8");			
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			httpclient.getConnectionManager().shutdown();
		}
		return tdString;
	}
}
