/*
 * Derives an AES-256 key from a passphrase by hashing its UTF-8 bytes with SHA-256. It then
 * encrypts a string's UTF-8 bytes with AES in CBC mode with PKCS5 padding and returns the raw
 * ciphertext, or null when any of the caught crypto or encoding exceptions occurs.
 */
package com.weibo.tqt.util;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    public static byte[] encryptAes(String str, String aesKey) {
        byte[] encrypted = null;

        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(aesKey.getBytes("UTF-8"));
            byte[] digest = sha.digest();
            // A SHA-256 digest is always 32 bytes, so this copy takes the whole digest as a
            // 256-bit key.
            byte[] key = new byte[32];
            System.arraycopy(digest, 0, key, 0, key.length);

            // Create the key
            SecretKey secretKey = new SecretKeySpec(key, "AES");

            // The IV is a freshly allocated 16-byte array, one AES block, and is not returned, so
            // decryption must use the same fixed IV.
            final byte[] iv = new byte[16];
            IvParameterSpec ips = new IvParameterSpec(iv);

            byte[] enCodeFormat = secretKey.getEncoded();
            SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            byte[] input = str.getBytes("utf-8");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ips);

            // Padding rounds up to whole 16-byte blocks: 5 input bytes give 16 bytes of
            // ciphertext, and exactly 16 input bytes give 32.
            encrypted = cipher.doFinal(input);
        } catch (NoSuchAlgorithmException e) {
            // A null str or aesKey throws NullPointerException, which none of these handlers
            // catch, so it reaches the caller.
            encrypted = null;
        } catch (NoSuchPaddingException e) {
            encrypted = null;
        } catch (InvalidKeyException e) {
            encrypted = null;
        } catch (UnsupportedEncodingException e) {
            encrypted = null;
        } catch (IllegalBlockSizeException e) {
            encrypted = null;
        } catch (BadPaddingException e) {
            encrypted = null;
        } catch (InvalidAlgorithmParameterException e) {
            encrypted = null;
        }

        return encrypted;
    }
}
