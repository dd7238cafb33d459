/*
 * Stand-in for the aescrypt library, which no registry serves: real AES (CBC, PKCS5 padding, a random IV in front of
 * the cipher text) with a key made from the SHA-256 of the given string, written out as Base64 text.
 */
package aescrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AESCrypt {
    private static final String Transformation = "AES/CBC/PKCS5Padding";
    private static final int IvLength = 16;

    private AESCrypt() {
    }

    public static String encrypt(String plaintext, String key) {
        try {
            byte[] iv = new byte[IvLength];
            new SecureRandom().nextBytes(iv);

            Cipher cipher = Cipher.getInstance(Transformation);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));

            byte[] result = Arrays.copyOf(iv, IvLength + encrypted.length);
            System.arraycopy(encrypted, 0, result, IvLength, encrypted.length);
            return Base64.getEncoder().encodeToString(result);
        } catch (Exception ex) {
            throw new IllegalStateException("AES encryption failed", ex);
        }
    }

    public static String decrypt(String cipherText, String key) {
        try {
            byte[] data = Base64.getDecoder().decode(cipherText.trim());

            Cipher cipher = Cipher.getInstance(Transformation);
            cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(data, 0, IvLength));
            return new String(cipher.doFinal(data, IvLength, data.length - IvLength), StandardCharsets.UTF_8);
        } catch (Exception ex) {
            throw new IllegalArgumentException("AES decryption failed", ex);
        }
    }

    private static SecretKeySpec secretKey(String key) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
