/*
 * Encrypts and decrypts a string with AES-GCM under a 256-bit key that PBKDF2-HMAC-SHA256 derives
 * from a fixed context string joined to the device id. A ciphertext opens only with the same
 * device id, salt and IV, and both directions feed the context string in as additional
 * authenticated data. Callers supply the salt and IV, and any mismatch or tampering makes decrypt
 * throw GeneralSecurityException.
 */
package priberel.translatormod.config.encryption;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesGcmSecretCipher {
    private static final String KEY_DERIVATION_CONTEXT = "ChatTranslator API key v1";
    private static final String CIPHER_ALGORITHM = "AES/GCM/NoPadding";
    private static final int KEY_LENGTH_BITS = 256;
    private static final int TAG_LENGTH_BITS = 128;
    /**
     * Each encrypt or decrypt derives the key again with this many rounds, so every call is
     * deliberately slow.
     */
    private static final int PBKDF2_ITERATIONS = 120_000;

    private AesGcmSecretCipher() {
    }

    public static byte[] encrypt(String secret, String deviceId, byte[] salt, byte[] iv)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        // A GCM IV must not repeat under one key; ApiKeySecretStore draws a fresh salt and IV for
        // every save.
        cipher.init(Cipher.ENCRYPT_MODE, deriveKey(deviceId, salt), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        // The same bytes must be supplied on decrypt, or the tag check fails.
        cipher.updateAAD(KEY_DERIVATION_CONTEXT.getBytes(StandardCharsets.UTF_8));
        return cipher.doFinal(secret.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(byte[] encrypted, String deviceId, byte[] salt, byte[] iv)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, deriveKey(deviceId, salt), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
        cipher.updateAAD(KEY_DERIVATION_CONTEXT.getBytes(StandardCharsets.UTF_8));
        // doFinal verifies the 128-bit tag before any plaintext is returned.
        return new String(cipher.doFinal(encrypted), StandardCharsets.UTF_8);
    }

    private static SecretKey deriveKey(String deviceId, byte[] salt) throws GeneralSecurityException {
        // The NUL character separates the context from the device id inside the password.
        char[] password = (KEY_DERIVATION_CONTEXT + '\0' + deviceId).toCharArray();
        PBEKeySpec spec = new PBEKeySpec(
                password,
                salt,
                PBKDF2_ITERATIONS,
                KEY_LENGTH_BITS);
        // PBEKeySpec keeps its own copy of the password, cleared in the finally block, so this
        // local array can be wiped at once.
        Arrays.fill(password, '\0');
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256");
            // 256 bits of PBKDF2 output give a 32-byte AES key.
            byte[] encoded = factory.generateSecret(spec).getEncoded();
            return new SecretKeySpec(encoded, "AES");
        } finally {
            spec.clearPassword();
        }
    }
}
