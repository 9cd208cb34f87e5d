/*
 * Keeps one secret string in a small KEY=VALUE text file, encrypted by AesGcmSecretCipher under a
 * key bound to the current device id. save fetches the device id, draws a fresh 16-byte salt and
 * 12-byte IV, encrypts, and replaces the file through a temporary file with four unpadded Base64
 * lines. load reverses this: it checks the format version, decodes and length-checks salt and IV,
 * then decrypts. Outcomes come back as SecretStoreResult statuses rather than exceptions, and
 * delete reports success as a boolean.
 */
package priberel.translatormod.config.encryption;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiKeySecretStore {
    /**
     * load rejects any file whose format entry differs from this value.
     */
    private static final String FORMAT_VERSION = "1";
    private static final String FORMAT_KEY = "TRANSLATORMOD_SECRET_FORMAT";
    private static final String SALT_KEY = "TRANSLATORMOD_SECRET_SALT";
    private static final String IV_KEY = "TRANSLATORMOD_SECRET_IV";
    private static final String DATA_KEY = "TRANSLATORMOD_SECRET_DATA";
    private static final int SALT_LENGTH = 16;
    private static final int IV_LENGTH = 12;

    private final Path secretPath;
    private final DeviceIdProvider deviceIdProvider;
    private final SecureRandom secureRandom;

    public ApiKeySecretStore(Path secretPath) {
        // Picks the device id provider for the running operating system.
        this(secretPath, createDeviceIdProvider(), new SecureRandom());
    }

    public ApiKeySecretStore(Path secretPath, DeviceIdProvider deviceIdProvider) {
        this(secretPath, deviceIdProvider, new SecureRandom());
    }

    /**
     * Package-private so a SecureRandom with a fixed seed can be injected.
     */
    ApiKeySecretStore(Path secretPath, DeviceIdProvider deviceIdProvider, SecureRandom secureRandom) {
        this.secretPath = secretPath;
        this.deviceIdProvider = deviceIdProvider;
        this.secureRandom = secureRandom;
    }

    public SecretStoreResult load() {
        // The file is checked before the device id, so a missing file reports MISSING even where
        // no device id can be obtained.
        if (!Files.exists(secretPath)) {
            return SecretStoreResult.missing();
        }

        String deviceId;
        try {
            deviceId = deviceIdProvider.getDeviceId();
        } catch (DeviceIdException e) {
            return SecretStoreResult.error(SecretStoreResult.Status.DEVICE_ID_UNAVAILABLE, e.getMessage());
        }

        try {
            Map<String, String> values = readValues();
            // A file without a format line also ends up here as INVALID.
            if (!FORMAT_VERSION.equals(values.get(FORMAT_KEY))) {
                return SecretStoreResult.error(SecretStoreResult.Status.INVALID, "Unsupported secret format");
            }

            byte[] salt = decode(values, SALT_KEY, SALT_LENGTH);
            byte[] iv = decode(values, IV_KEY, IV_LENGTH);
            // -1 turns off the length check, since ciphertext length follows the secret's length.
            byte[] encrypted = decode(values, DATA_KEY, -1);
            String secret = AesGcmSecretCipher.decrypt(encrypted, deviceId, salt, iv);
            return SecretStoreResult.loaded(secret);
        } catch (IllegalArgumentException | IOException | GeneralSecurityException e) {
            return SecretStoreResult.error(SecretStoreResult.Status.INVALID, e.getMessage());
        }
    }

    public SecretStoreResult save(String secret) {
        String deviceId;
        try {
            deviceId = deviceIdProvider.getDeviceId();
        } catch (DeviceIdException e) {
            return SecretStoreResult.error(SecretStoreResult.Status.DEVICE_ID_UNAVAILABLE, e.getMessage());
        }

        byte[] salt = new byte[SALT_LENGTH];
        byte[] iv = new byte[IV_LENGTH];
        // Fresh random salt and IV on every save, so saving the same key twice gives different
        // files.
        secureRandom.nextBytes(salt);
        secureRandom.nextBytes(iv);

        try {
            byte[] encrypted = AesGcmSecretCipher.encrypt(secret, deviceId, salt, iv);
            // Produces four lines of the form TRANSLATORMOD_SECRET_FORMAT=1, then salt, IV and
            // ciphertext in that order.
            String content = FORMAT_KEY + '=' + FORMAT_VERSION + '\n'
                    + SALT_KEY + '=' + encode(salt) + '\n'
                    + IV_KEY + '=' + encode(iv) + '\n'
                    + DATA_KEY + '=' + encode(encrypted) + '\n';
            writeAtomically(content);
            return SecretStoreResult.saved();
        } catch (IOException | GeneralSecurityException e) {
            return SecretStoreResult.error(SecretStoreResult.Status.FAILED, e.getMessage());
        }
    }

    public boolean delete() {
        try {
            // A file that is already absent counts as successfully deleted.
            Files.deleteIfExists(secretPath);
            return true;
        } catch (IOException ignored) {
            return false;
        }
    }

    private Map<String, String> readValues() throws IOException {
        Map<String, String> values = new HashMap<>();
        List<String> lines = Files.readAllLines(secretPath, StandardCharsets.UTF_8);
        for (String line : lines) {
            String trimmed = line.trim();
            // Blank lines and lines starting with # are skipped.
            if (trimmed.isEmpty() || trimmed.startsWith("#")) {
                continue;
            }

            int separator = trimmed.indexOf('=');
            // Rejects lines with no '=' and lines whose key is empty.
            if (separator <= 0) {
                throw new IOException("Invalid secret file entry");
            }

            // Splits at the first '=' only; a repeated key keeps its last value.
            values.put(trimmed.substring(0, separator), trimmed.substring(separator + 1));
        }
        return values;
    }

    private static byte[] decode(Map<String, String> values, String key, int expectedLength) {
        String value = values.get(key);
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("Missing " + key);
        }

        // The basic decoder accepts the unpadded form that encode writes.
        byte[] decoded = Base64.getDecoder().decode(value);
        if (expectedLength >= 0 && decoded.length != expectedLength) {
            throw new IllegalArgumentException("Invalid " + key + " length");
        }
        return decoded;
    }

    private static String encode(byte[] value) {
        return Base64.getEncoder().withoutPadding().encodeToString(value);
    }

    private void writeAtomically(String content) throws IOException {
        Files.createDirectories(secretPath.getParent());
        Path tmpPath = secretPath.resolveSibling(secretPath.getFileName() + ".tmp");
        Files.writeString(tmpPath, content, StandardCharsets.UTF_8);

        try {
            // Falls back to a plain replace when the file system cannot move atomically.
            Files.move(tmpPath, secretPath, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmpPath, secretPath, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static DeviceIdProvider createDeviceIdProvider() {
        try {
            return PlatformDeviceIdProvider.current();
        } catch (DeviceIdException e) {
            // The failure is rethrown on every getDeviceId call, so load and save report
            // DEVICE_ID_UNAVAILABLE instead of construction failing.
            return () -> {
                throw e;
            };
        }
    }
}
