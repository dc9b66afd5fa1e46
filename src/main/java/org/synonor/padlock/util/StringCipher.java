package org.synonor.padlock.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Implements simple encryption and decryption of strings using compression and AES encryption
 */

public class StringCipher {
    private final static String AES_ALGORITHM = "AES";
    private final static String AES_ALGORITHM_CBC = "AES/CBC/PKCS5PADDING";

    /**
     * Encrypts the given <code>text</code> with the encryption scheme
     * of {@link #createCipher(int)}. In case of an error the result is
     * <code>null</code>.
     */
    public String encrypt(String text) {
        String result = null;

        try {
            result = encryptImpl(text);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Decrypts the given <code>text</code> with the encryption scheme
     * of {@link #createCipher(int)}. In case of an error the result is
     * <code>null</code>.
     */
    public String decrypt(String text) {
        String result = null;

        try {
            result = decryptImpl(text);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    /**
     * Encrypts the given <code>text</code> with the encryption scheme
     * of {@link #createCipher(int)}.
     */
    private String encryptImpl(String text) throws Exception {
        String result = null;

        if (text != null) {
            byte[] plainBytes = text.getBytes("UTF-8");
            ByteArrayOutputStream cipheredBytesDest = new ByteArrayOutputStream();

            Cipher cipher = createCipher(Cipher.ENCRYPT_MODE);
            CipherOutputStream zippedBytesDest = new CipherOutputStream(cipheredBytesDest, cipher);
            GZIPOutputStream plainBytesDest = new GZIPOutputStream(zippedBytesDest);

            plainBytesDest.write(plainBytes);
            plainBytesDest.flush();
            // Closing the gzip stream writes its trailer and closes the CipherOutputStream, which
            // adds the final padded block. flush() alone leaves the output incomplete, so this
            // must run before toByteArray().
            plainBytesDest.close();
            // Base64.DEFAULT inserts line breaks, which decryptImpl's Base64.DEFAULT decode
            // accepts.
            result = Base64.encodeToString(cipheredBytesDest.toByteArray(), Base64.DEFAULT);
        }

        return result;
    }

    /**
     * Decrypts the given <code>text</code> with the encryption scheme
     * of {@link #createCipher(int)}.
     */
    private String decryptImpl(String text) throws Exception {
        if (text != null) {
            byte[] ciperedBytes = Base64.decode(text, Base64.DEFAULT);
            ByteArrayInputStream cipheredBytesSrc = new ByteArrayInputStream(ciperedBytes);

            Cipher cipher = createCipher(Cipher.DECRYPT_MODE);
            CipherInputStream zippedBytesSrc = new CipherInputStream(cipheredBytesSrc, cipher);
            GZIPInputStream plainBytesSrc = new GZIPInputStream(zippedBytesSrc);
            ByteArrayOutputStream plainBytesDest = new ByteArrayOutputStream();

            for (; ; ) {
                int ch = plainBytesSrc.read();
                if (ch < 0) break;
                plainBytesDest.write(ch);
            }

            plainBytesDest.flush();
            plainBytesDest.close();

            byte[] plainBytes = plainBytesDest.toByteArray();

            return new String(plainBytes, "UTF-8");
        } else {
            return null;
        }

    }

    /**
     * Creates an AES cipher in CBC mode with the given <code>mode</code> which
     * comes directly from {@link javax.crypto.Cipher}.
     */
    private Cipher createCipher(int mode) {
        try {
            byte[] key = new byte[16];
            for (int i = 0, value = 53; i < key.length; i++, value = value * 5 + 11) {
                key[i] = (byte)value;
            }

            byte[] ivbytes = new byte[16];
            for (int i = 0; i < ivbytes.length; i++) {
                ivbytes[i] = (byte)(i+7);
            }

            Cipher cipher = Cipher.getInstance(AES_ALGORITHM_CBC);

            IvParameterSpec iv = new IvParameterSpec(ivbytes);
            SecretKeySpec keySpec = new SecretKeySpec(key, AES_ALGORITHM);

            cipher.init(mode, keySpec, iv);

            return cipher;
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException(e);
        } catch (InvalidKeyException e) {
            throw new RuntimeException(e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException(e);
        }
    }
}
