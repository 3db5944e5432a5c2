/*
 * Opens a read stream over HTTP or HTTPS for one URL given at construction. Each connection is
 * wrapped for Firebase Performance monitoring and gets a 20-second read timeout. For HTTPS, a
 * certificate loaded by CertificateVerifier from a fixed path is cached across instances and
 * handed to a hostname verifier that defers to CertificateVerifier.isTrustedPeer. Callers use
 * connect, then getStream, then disconnect, which closes the stream and drops whichever connection
 * matches the scheme.
 */
package app.util;

import android.app.Application;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

class CertifiedConnection {
    /**
     * Shared by all instances. The weak reference lets the certificate be collected, after which
     * the next HTTPS open loads it again.
     */
    private static WeakReference sCertificate;
    private Application application;
    private HttpURLConnection httpConnection = null;
    private DataInputStream inputStream = null;
    private HttpsURLConnection httpsConnection = null;
    private boolean secure;
    private int timeoutMs = 20000;
    private String url;

    CertifiedConnection(Application application, String str) {
        // The scheme is decided once, by a case-sensitive prefix check, and it picks the branch in
        // both connect and disconnect.
        CertifiedConnection.this.secure = str.startsWith("https");
        CertifiedConnection.this.url = str;
        CertifiedConnection.this.application = application;
    }

    private Certificate loadCertificate(String str) {
        // Reloads only when nothing is cached or the referent was cleared. A load failure is
        // printed and leaves sCertificate unchanged.
        if (sCertificate == null || sCertificate.get() == null) {
            try {
                sCertificate = new WeakReference(new CertificateVerifier().loadCertificate(CertifiedConnection.this.application, str));
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
        return (Certificate) sCertificate.get();
    }

    private void openHttp() throws IOException {
        CertifiedConnection.this.httpConnection =
                (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(CertifiedConnection.this.url).openConnection());
        CertifiedConnection.this.httpConnection.setReadTimeout(CertifiedConnection.this.timeoutMs);
        CertifiedConnection.this.httpConnection.connect();
        // getInputStream performs the request, and the wrapped stream is what getStream later
        // returns.
        CertifiedConnection.this.inputStream = new DataInputStream(CertifiedConnection.this.httpConnection.getInputStream());
    }

    private void openHttps() throws IOException {
        Certificate loadCertificate = loadCertificate("cer/government_root.cer");
        CertifiedConnection.this.httpsConnection =
                (HttpsURLConnection) FirebasePerfUrlConnection.instrument(new URL(CertifiedConnection.this.url).openConnection());
        CertifiedConnection.this.httpsConnection.setReadTimeout(CertifiedConnection.this.timeoutMs);
        // The lambda captures the certificate loaded above, so each connection verifies against
        // the instance that was current when it was opened.
        CertifiedConnection.this.httpsConnection.setHostnameVerifier(
                (hostname, session) -> verifyHost(loadCertificate, hostname, session));
        CertifiedConnection.this.httpsConnection.connect();
        CertifiedConnection.this.inputStream = new DataInputStream(CertifiedConnection.this.httpsConnection.getInputStream());
    }

    private static boolean verifyHost(Certificate certificate, String str, SSLSession sSLSession) {
        return CertificateVerifier.isTrustedPeer(certificate, sSLSession, str);
    }

    void connect() throws IOException {
        if (CertifiedConnection.this.secure) {
            openHttps();
        } else {
            openHttp();
        }
    }

    void disconnect() throws IOException {
        // Takes the plain branch when the URL was not HTTPS or no HTTPS connection was opened.
        // Both branches close the stream before the connection and null both fields, so a second
        // call does nothing.
        if (!CertifiedConnection.this.secure || CertifiedConnection.this.httpsConnection == null) {
            if (CertifiedConnection.this.httpConnection != null) {
                if (CertifiedConnection.this.inputStream != null) {
                    CertifiedConnection.this.inputStream.close();
                }
                CertifiedConnection.this.httpConnection.disconnect();
                CertifiedConnection.this.inputStream = null;
                CertifiedConnection.this.httpConnection = null;
            }
            return;
        }
        if (CertifiedConnection.this.inputStream != null) {
            CertifiedConnection.this.inputStream.close();
        }
        CertifiedConnection.this.httpsConnection.disconnect();
        CertifiedConnection.this.inputStream = null;
        CertifiedConnection.this.httpsConnection = null;
    }

    DataInputStream getStream() {
        return CertifiedConnection.this.inputStream;
    }
}
