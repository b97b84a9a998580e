package com.velnetor.tools.utils;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES encryption, the wire form of passwords.
 */
public class DesUtil {

    /**
     * DES/ECB/PKCS5Padding of the data's UTF-8 bytes under the key, as Base64 text.
     */
    public static String encrypt(String data, String key) {
        try {
            // Only the first 8 bytes of the key are used. A key shorter than 8 UTF-8 bytes throws,
            // and the exception surfaces as IllegalStateException.
            DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
            // The same data and key always give the same text. A 6-character ASCII password pads
            // to one 8-byte block, which is 12 Base64 characters.
            return Base64.encode(cipher.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
