/*
 * RSA-encrypts short strings with a built-in public key and returns the result as Base64 text.
 */
package com.weibo.tqt.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    /**
     * Expects Base64 text of an X.509 SubjectPublicKeyInfo encoding; bad Base64 or bad key bytes
     * throw.
     */
    public static PublicKey parsePublicKey(final String publicKeyStr) throws Exception {
        byte[] keyBytes;
        keyBytes = Base64.decode(publicKeyStr.getBytes(), Base64.DEFAULT);

        final X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        final KeyFactory kf = KeyFactory.getInstance("RSA");
        return kf.generatePublic(spec);
    }

    public static String encryptRsa(final String data) throws Exception {
        final String pub = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC6UUawstIk55JIkelCCdgxwpoTo/z5f6M/2Lku/KBroN1T+745vXPswSRfUtvZI+rLnE7/ZJSsYB6nHXbslO9kgV/ysekekUr5SjPcLsNxYQtkhp84CukzmbTvfyfHQbu2R/mBi159ulTRDcXQLKon5pTdc2AHlyxlIA+C1NM14wIDAQAB";
        final PublicKey pubKey = parsePublicKey(pub);
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        // Mode 1 is Cipher.ENCRYPT_MODE.
        cipher.init(1, pubKey);

        // PKCS#1 v1.5 padding limits the input to the modulus size minus 11 bytes; longer data
        // makes doFinal throw.
        byte[] d = cipher.doFinal(data.getBytes());

        // Base64.DEFAULT adds line breaks, including a trailing newline, so the returned text
        // contains newlines.
        String strEncode = new String(Base64.encode(d, Base64.DEFAULT));

        return strEncode;
    }
}
