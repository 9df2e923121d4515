/*
 * Holds the gateway baseUrl and the progress dialog shared by the request tasks, and can install a
 * default HTTPS socket factory. It also wraps an SSLSocketFactory so that each socket it makes has
 * all supported protocols enabled. Every createSocket overload delegates to the wrapped factory,
 * then passes the result through enableSupportedProtocols.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ImageView;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.SecureRandom;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public final class TlsSocketFactory extends SSLSocketFactory {

	/**
	 * Base for request URLs. The tasks append paths such as paynetz/epi/fts? directly, so it must
	 * end with a slash.
	 */
	public static String baseUrl = "https://gateway-test.example/";
	/**
	 * Set by showProgress and dismissed in each task's onPostExecute, so all tasks share this one
	 * static reference.
	 */
	public static Dialog progressDialog;
	public static boolean progressShown;
	

	public static final HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();


	/**
	 * This method is used to show the progress bar.
	 * @param context
	 */
	public static void showProgress(Context context) {
		// Each call replaces progressDialog, so a dismiss only reaches the most recent dialog. The
		// tasks pair each show with exactly one dismiss.
		progressDialog = new Dialog(context);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(context.getResources().getIdentifier("processing", "layout", context.getPackageName()));
		ImageView spinImageView = (ImageView) progressDialog.findViewById(context.getResources().getIdentifier("progress_img", "id", context.getPackageName()));
		spinImageView.setBackgroundResource(context.getResources().getIdentifier("process", "drawable", context.getPackageName()));
		progressDialog.show();
	}

	/**
	 * Makes a TLS context the HttpsURLConnection default. If anything throws, it retries with an
	 * SSL context. If that fails too, the default stays as it was and only stack traces are
	 * printed.
	 */
	public static void installTrustManagers() {
		SSLContext ctx;
		try {
			ctx = SSLContext.getInstance("TLS");
			System.out.println("In TLS Connection" + ctx);
			// null selects the platform's default trust managers
			ctx.init(null, null, new SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
		} catch (Exception e) {
			System.out.println("In TLS Connection");
			e.printStackTrace();
			try {
				ctx = SSLContext.getInstance("SSL");
				System.out.println("In SSL Connection" + ctx);
				ctx.init(null, null, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
			} catch (Exception e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * The wrapped factory: the default for HttpsURLConnection when this one is made, e.g. the one
	 * installTrustManagers sets.
	 */
	private SSLSocketFactory factory = HttpsURLConnection.getDefaultSSLSocketFactory();

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableSupportedProtocols(factory.createSocket(s, host, port, autoClose));
	}

	public Socket createSocket(String host, int port) throws IOException {
		return enableSupportedProtocols(factory.createSocket(host, port));
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableSupportedProtocols(factory.createSocket(host, port, localHost, localPort));
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableSupportedProtocols(factory.createSocket(host, port));
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableSupportedProtocols(factory.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Null and non-SSL sockets pass through unchanged. An SSLSocket gets every protocol its
	 * provider supports enabled, not only those enabled by default.
	 */
	private static Socket enableSupportedProtocols(Socket socket) {
		if (socket != null && (socket instanceof SSLSocket)) {
			((SSLSocket) socket).setEnabledProtocols(((SSLSocket) socket).getSupportedProtocols());
		}
		return socket;
	}

}
