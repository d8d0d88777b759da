/*
 * Builds a TLS socket factory and its X509TrustManager from an optional BKS client keystore and
 * optional certificate streams. With certificates, a FallbackTrustManager checks servers against
 * the system store first and then against the given certificates; without them, only the system
 * trust manager is used. Errors while loading keys or certificates are logged and treated as
 * absent, while errors building the context become AssertionError.
 */
package com.quavatro.ingkee.network.http;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class SslHelper {

	private static final String TAG = SslHelper.class.getSimpleName();

	/**
	 * 生成SSLSocketFactory
	 */
	public static SslResult createSslConfig(final InputStream keyManagerInputStream,
															  final String keyPassword, final InputStream[] trustManagerInputStreams) {

		SslResult config = new SslResult();

		try {
			// Null without a keystore or password, or when loading fails; context.init then uses
			// the provider's default key managers.
			KeyManager[] keyManagers = createKeyManagers(keyManagerInputStream, keyPassword);
			TrustManager[] trustManagers = createTrustManagers(trustManagerInputStreams);

			SSLContext context;
			context = SSLContext.getInstance("TLS");

			X509TrustManager tm;
			if (trustManagers != null) {
				tm = new FallbackTrustManager(findX509TrustManager(trustManagers));
			} else {
				// Without custom certificates, use the system's trusted certificates
				TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				factory.init((KeyStore) null);
				tm = findX509TrustManager(factory.getTrustManagers());
			}

			// Only the chosen trust manager is installed, so the result's trustManager matches
			// what the factory uses; a null SecureRandom selects the default source.
			context.init(keyManagers, new TrustManager[] { tm }, null);
			config.socketFactory = context.getSocketFactory();
			config.trustManager = tm;
		} catch (NoSuchAlgorithmException e) {
			// Checked setup failures are rethrown unchecked, so callers need no catch.
			throw new AssertionError(e);
		} catch (KeyManagementException e) {
			throw new AssertionError(e);
		} catch (KeyStoreException e) {
			throw new AssertionError(e);
		}
		return config;
	}

	/**
	 * 生成TrustManager
	 */
	private static TrustManager[] createTrustManagers(final InputStream... inputStreams) {

		// Stays null when no streams are given or any step fails, which makes the caller use
		// system trust only.
		TrustManager[] trustManagers = null;

		if (inputStreams != null && inputStreams.length > 0) {
			try {
				CertificateFactory cf;
				cf = CertificateFactory.getInstance("X.509");

				KeyStore kStore = KeyStore.getInstance(KeyStore.getDefaultType());
				kStore.load(null);
				int index = 0;
				for (InputStream is : inputStreams) {
					// Each certificate's alias is its position: "0", "1", and so on.
					kStore.setCertificateEntry(Integer.toString(index++), cf.generateCertificate(is));
					// Closed right after its certificate is read; close errors are only logged.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							Log.e(TAG, e.getMessage());
						}
					}
				}
				TrustManagerFactory tmf;
				tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
				tmf.init(kStore);
				trustManagers = tmf.getTrustManagers();
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			} catch (CertificateException e) {
				Log.e(TAG, e.getMessage());
			} catch (KeyStoreException e) {
				Log.e(TAG, e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return trustManagers;
	}

	/**
	 * 生成KeyManagers
	 */

	private static KeyManager[] createKeyManagers(final InputStream inputStream, final String keyPassword) {
		KeyManager[] keyManagers = null;
		if (inputStream != null && keyPassword != null) {
			try {
				KeyStore clientKeyStore;
				// The client store must be BKS, and the same password unlocks both the store and
				// its key.
				clientKeyStore = KeyStore.getInstance("BKS");
				clientKeyStore.load(inputStream, keyPassword.toCharArray());
				KeyManagerFactory kmf;
				kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(clientKeyStore, keyPassword.toCharArray());
				keyManagers = kmf.getKeyManagers();
			} catch (KeyStoreException e) {
				Log.e(TAG, e.getMessage());
			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, e.getMessage());
			} catch (UnrecoverableKeyException e) {
				Log.e(TAG, e.getMessage());
			} catch (CertificateException e) {
				Log.e(TAG, e.getMessage());
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		return keyManagers;
	}

	/**
	 * 取出X509TrustManager
	 */

	private static X509TrustManager findX509TrustManager(TrustManager[] trustManagers) {

		// Returns the first X509TrustManager in the array, or null if there is none.
		X509TrustManager x509TrustManager = null;

		for (TrustManager trustManager : trustManagers) {
			if (trustManager instanceof X509TrustManager) {
				x509TrustManager = (X509TrustManager) trustManager;
				break;
			}
		}
		return x509TrustManager;
	}

	/**
	 * Accepts a server chain if either the system store or the custom trust manager accepts it.
	 */
	private static class FallbackTrustManager implements X509TrustManager {

		private X509TrustManager systemTrustManager;
		private X509TrustManager customTrustManager;

		/**
		 * Builds its own system trust manager alongside the custom one passed in.
		 */
		public FallbackTrustManager(X509TrustManager trustManager) throws NoSuchAlgorithmException, KeyStoreException {
			// Create a TrustManager with the system's trusted certificates
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			this.systemTrustManager = findX509TrustManager(factory.getTrustManagers());

			// And our custom trust manager
			this.customTrustManager = trustManager;
		}

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			// Try to use the system trust manager first, and if it does not
			// trust the certificates sent, try our custom trust manager
			try {
				// The custom check runs only after a system rejection; its exception propagates to
				// the handshake when it also rejects.
				systemTrustManager.checkServerTrusted(chain, authType);
			} catch (CertificateException e) {
				customTrustManager.checkServerTrusted(chain, authType);
			}
		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}

	/**
	 * 封装Ssl的结果，包括sslSocketFactory和x509TrustManager
	 *
	 */
	public static class SslResult {
		/**
		 * Both fields come from one context setup, so they can be passed together to OkHttp's
		 * sslSocketFactory(factory, trustManager).
		 */
		public SSLSocketFactory socketFactory;
		public X509TrustManager trustManager;
	}
}
