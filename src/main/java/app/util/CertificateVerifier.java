package app.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * This class verifies the certificates that an HTTPS session gets back
 * from the server.
 * First, check that every certificate of the peer chain is signed by the given certificate.
 * If not, check the host name suffix and let the platform's default trust store judge the chain.
 */
class CertificateVerifier{
    private static String[] TRUSTED_SUFFIXES = {
    						".gov.taipei", 
    						".gov.tw"
    						};
    
    /**
     * Returns true when every peer certificate verifies against the public key of the given
     * certificate. Otherwise the host must end in a listed suffix and the platform's default trust
     * store must also accept the chain.
     */
    static boolean isTrustedPeer(Certificate peer, SSLSession sslSession, String servername) {
    	// check the certificate chain
    	if (verifyChain(peer, sslSession)) {
    		return true;
    	} else {
    		// if the check failed, check the suffix, the host name and the platform's trust store.
    		return isTrustedHost(servername)
    				&& HttpsURLConnection.getDefaultHostnameVerifier().verify(servername, sslSession)
    				&& isChainTrustedByPlatform(sslSession);
    	}
    }

	/**
	 * Any exception returns false, including a non-X.509 certificate or a chain the trust manager
	 * rejects.
	 */
	private static boolean isChainTrustedByPlatform(SSLSession sslSession) {
		try {
			Certificate[] certificates = sslSession.getPeerCertificates();
			if (certificates == null || certificates.length == 0) {
				return false;
			}
			X509Certificate[] chain = new X509Certificate[certificates.length];
			for (int i = 0; i < certificates.length; i++) {
				chain[i] = (X509Certificate) certificates[i];
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default CA certificates.
			tmf.init((KeyStore) null);
			// The auth type comes from the leaf key algorithm: "EC" maps to ECDHE_ECDSA and
			// anything else to ECDHE_RSA.
			String authType = "EC".equals(chain[0].getPublicKey().getAlgorithm()) ? "ECDHE_ECDSA" : "ECDHE_RSA";
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					((X509TrustManager) tm).checkServerTrusted(chain, authType);
					// Only the first X509TrustManager is consulted. checkServerTrusted signals
					// rejection by throwing, so reaching here means it accepted the chain.
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	private static boolean verifyChain(Certificate peer, SSLSession sslSession) {
		try {
			// Check that every certificate is signed by the given one.
			// The peer cert is certificates[0], up through the CA.
			Certificate[] certificates = sslSession.getPeerCertificates();
			// A null peer array counts as not verified.
			if (certificates == null) {   		// no peer certificates
				return false;
			}
			for (Certificate certificate : certificates) {
				// verify throws on a mismatch, so the loop finishes only if every certificate
				// checks out against this one key.
				certificate.verify(peer.getPublicKey());
			}
			return true;
		} catch (CertificateException |
				InvalidKeyException |
				NoSuchAlgorithmException |
				NoSuchProviderException |
				SignatureException |
				IOException e) {
			e.printStackTrace();
		} catch (Exception e) {   // other cases
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * The match is case-sensitive and includes the leading dot, so "gov.tw" alone does not match.
	 * A null server throws NullPointerException.
	 */
	private static boolean isTrustedHost(String server) {
		for (String suffix : TRUSTED_SUFFIXES) {
			if (server.endsWith(suffix))
				return true;
		}
		return false;
	}

	/**
	 * Reads a single X.509 certificate from an app asset file.
	 */
	Certificate loadCertificate(Context context, String fileName) throws IOException, CertificateException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		Certificate certificate;
		try (InputStream in = new BufferedInputStream(context.getAssets().open(fileName))) {
			certificate = cf.generateCertificate(in);
		}
        return certificate;
    }
}
