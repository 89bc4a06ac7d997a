/*
 * Holds one shared HTTP client for the application and sends GET, HEAD and POST requests through
 * it. The constructor calls initClient, which builds the client from values returned by the
 * overridable getters, so a subclass changes the client's settings by overriding those getters.
 * getHttpManager creates a default instance on first use, and setHttpManager can swap in another
 * instance.
 */
package com.at;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * class Title: class of HttpClient holder in application.<p>
 * It's used as global holder of http client manager,so 
 * you can overwrite it as you want.<p>
**/
public class ATHttpManager{
	/**
	 * Shared instance returned by getHttpManager; stays null until the first getHttpManager or
	 * setHttpManager call.
	 */
	private static ATHttpManager HTTP_MANAGER;
	private DefaultHttpClient client;

	/**
	 * initClient runs during construction, so a subclass's overridden getters are called before
	 * that subclass's own field initializers have run.
	 */
	public ATHttpManager(){
		initClient();
	}
	public static ATHttpManager getHttpManager(){
		if(HTTP_MANAGER==null){
			HTTP_MANAGER=new ATHttpManager();
		}
		return HTTP_MANAGER;
	}
	/**
	 * Later getHttpManager calls return this instance, but code that already holds the old
	 * instance keeps using it.
	 */
	public static void setHttpManager(ATHttpManager httpManager){
		HTTP_MANAGER=httpManager;
	}
	public HttpResponse execute(HttpHost httphost,HttpGet httpget) throws IOException{
		return client.execute(httphost,httpget);
	}
	public HttpResponse execute(HttpGet get) throws IOException{
		return client.execute(get);
	}
	public HttpResponse execute(HttpHead head) throws IOException{
		return client.execute(head);
	}
	public HttpResponse execute(HttpPost post) throws IOException{
		return client.execute(post);
	}
	/**
	 * Override this if you want
	 * @return 20 seconds
	 */
	public int getConnectionTimeOut(){
		// Value is in seconds; initClient multiplies it by 1000, so 20 becomes a 20000 ms connect
		// timeout.
		return 20;
	}
	/**
	 * Override this if you want
	 * @return "UTF-8"
	 */
	public String getContentCharser(){
		return "UTF-8";
	}
	public DefaultHttpClient getHttpClient(){
		return client;
	}
	/**
	 * Override this if you want
	 * @return true
	 */
	public boolean getRedirecting(){
		return true;
	}
	/**
	 * Override this if you want
	 * @return 8192 bytes
	 */
	public int getSocketBufferSize(){
		return 8 * 1024;
	}
	/**
	 * Override this if you want
	 * @return 20 seconds
	 */
	public int getSocketTimeOut(){
		// Value is in seconds, scaled like the connection timeout, so 20 becomes a 20000 ms read
		// timeout.
		return 20;
	}
	/**
	 * Override this if you want
	 * @return false
	 */
	public boolean getStaleCheckingEnabled(){
		return false;
	}
	/**
	 * Every setting is read from the getters once, here, so overriding a getter later has no
	 * effect on a client that has already been built.
	 */
	public void initClient(){
		BasicHttpParams params=new BasicHttpParams();
		HttpProtocolParams.setVersion(params,HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params,getContentCharser());
		HttpConnectionParams.setStaleCheckingEnabled(params,getStaleCheckingEnabled());
		HttpConnectionParams.setConnectionTimeout(params,getConnectionTimeOut() * 1000);
		HttpConnectionParams.setSoTimeout(params,getSocketTimeOut() * 1000);
		HttpConnectionParams.setSocketBufferSize(params,getSocketBufferSize());
		HttpClientParams.setRedirecting(params,getRedirecting());
		SchemeRegistry schemeRegistry=new SchemeRegistry();
		// Plain sockets serve http URLs on default port 80, and SSL sockets serve https URLs on
		// port 443.
		schemeRegistry.register(new Scheme("http",PlainSocketFactory.getSocketFactory(),80));
		schemeRegistry.register(new Scheme("https",SSLSocketFactory.getSocketFactory(),443));
		final int maxConnectionsPerRoute=10;
		// Every route gets the same limit of 10 pooled connections, whatever its host.
		ConnManagerParams.setMaxConnectionsPerRoute(params,new ConnPerRoute(){
			public int getMaxForRoute(HttpRoute httproute){
				return maxConnectionsPerRoute;
			}
		});
		// The thread-safe pooled manager lets several threads share this one client at the same
		// time.
		ThreadSafeClientConnManager connManager=new ThreadSafeClientConnManager(params,schemeRegistry);
		client=new DefaultHttpClient(connManager,params);
	}
}
