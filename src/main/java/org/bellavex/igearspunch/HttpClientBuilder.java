/*
 * A fluent builder for an Apache DefaultHttpClient: each setter records a timeout, cookie store,
 * port, extra scheme or trust-store choice and returns the builder. build registers http on
 * httpPort and https on httpsPort. For https it uses an SSLSocketFactory over the loaded BKS key
 * store when one was pinned and certificates are not ignored, and the library's default SSL
 * factory otherwise. The thread-safe connection manager and the client share httpParams, so
 * timeouts set before build apply to the client's connections.
 */
package org.bellavex.igearspunch;

import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.CookieStore;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpClientBuilder {
	static final String BOUNCY_CASTLE = "BKS";
	static final String TLS = "TLS";
	static final int HTTP_PORT = 80;
	static final int HTTPS_PORT = 443;
	static final String HTTP_SCHEME = "http";
	static final String HTTPS_SCHEME = "https";
	/**
	 * Read only by build; either pinCertificates call sets it back to false.
	 */
	protected boolean ignoreHttpsCertificates = false;
	/**
	 * Stays null until pinCertificates loads it.
	 */
	protected KeyStore keyStore = null;
	protected HttpParams httpParams = new BasicHttpParams();
	protected SchemeRegistry schemeRegistry = new SchemeRegistry();
	protected int httpPort = HTTP_PORT;
	protected int httpsPort = HTTPS_PORT;
	/**
	 * A null store makes build leave the client's own cookie store in place.
	 */
	protected CookieStore cookieStore = new BasicCookieStore();

	public HttpClientBuilder setConnectionTimeout(int connectionTimeout){
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		return this;
	}

	public HttpClientBuilder setSocketTimeout(int socketTimeout){
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		return this;
	}

	public HttpClientBuilder setCookieStore(CookieStore cookieStore) {
		this.cookieStore = cookieStore;
		return this;
	}

	/**
	 * Loads the stream as a BKS key store with the given password.
	 */
	public HttpClientBuilder pinCertificates(InputStream trustStoreInputstream, char[] trustStorePassword) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
		ignoreHttpsCertificates = false;
		keyStore = KeyStore.getInstance(BOUNCY_CASTLE);
		keyStore.load(trustStoreInputstream,
				trustStorePassword);

		return this;
	}

	public HttpClientBuilder pinCertificates(Resources resources, int trustStorePath, char[] trustStorePassword) throws CertificateException, NoSuchAlgorithmException, KeyStoreException, IOException {
		pinCertificates(resources.openRawResource(trustStorePath),
				trustStorePassword);

		return this;
	}

	public HttpClientBuilder ignoreCertificates(){
		ignoreHttpsCertificates = true;
		return this;
	}

	/**
	 * Goes into the same registry build uses; build registers http and https afterwards, replacing
	 * any scheme registered here under those names.
	 */
	public HttpClientBuilder registerScheme(String scheme, SocketFactory socketFactory, int port){
		schemeRegistry.register(new Scheme(scheme, socketFactory, port));
		return this;
	}

	public HttpClientBuilder setHttpPort(int httpPort) {
		this.httpPort = httpPort;
		return this;
	}

	public HttpClientBuilder setHttpsPort(int httpsPort) {
		this.httpsPort = httpsPort;
		return this;
	}

	public DefaultHttpClient build(){
		schemeRegistry.register(new Scheme(HTTP_SCHEME, PlainSocketFactory.getSocketFactory(), httpPort));

		// If SSLSocketFactory construction throws, the exception is printed and this branch
		// registers no https scheme.
		if (!ignoreHttpsCertificates && keyStore != null) {
			try {
				schemeRegistry.register(new Scheme(HTTPS_SCHEME, new SSLSocketFactory(keyStore), httpsPort));
			} catch (KeyManagementException e) {
				e.printStackTrace();
			} catch (UnrecoverableKeyException e) {
				e.printStackTrace();
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			} catch (KeyStoreException e) {
				e.printStackTrace();
			}
		} else {
			schemeRegistry.register(new Scheme(HTTPS_SCHEME, SSLSocketFactory.getSocketFactory(), httpsPort));
		}
		ClientConnectionManager clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(clientConnectionManager, httpParams);

		if (cookieStore != null) {
			httpClient.setCookieStore(cookieStore);
		}
		return httpClient;
	}
}
