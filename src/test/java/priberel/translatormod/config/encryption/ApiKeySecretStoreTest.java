/*
 * Tests the encrypted key file with a device id supplied by a lambda, and the real device lookup
 * on a system it does not support.
 */
package priberel.translatormod.config.encryption;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class ApiKeySecretStoreTest {
    @TempDir
    Path dir;

    @Test
    void keyIsReadBackOnlyOnTheSameDeviceFromAnUntouchedFile() throws Exception {
        Path file = dir.resolve("translatormod.env");
        // The second argument supplies the device id, so a different string stands for a different
        // machine.
        ApiKeySecretStore store = new ApiKeySecretStore(file, () -> "device-a");
        // Before the first save there is no file, which reads as MISSING rather than as an error.
        assertEquals(SecretStoreResult.Status.MISSING, store.load().status());

        assertEquals(SecretStoreResult.Status.SAVED, store.save("sk-secret").status());
        String first = Files.readString(file);
        store.save("sk-secret");
        // A fresh salt and IV each save.
        assertNotEquals(first, Files.readString(file));
        SecretStoreResult loaded = store.load();
        assertEquals(SecretStoreResult.Status.LOADED, loaded.status());
        assertEquals("sk-secret", loaded.secret());

        // Another device id cannot decrypt, and neither can the right one after the DATA value is
        // changed; both cases give INVALID rather than an exception.
        assertEquals(SecretStoreResult.Status.INVALID,
                new ApiKeySecretStore(file, () -> "device-b").load().status());
        Files.writeString(file, Files.readString(file).replace("DATA=", "DATA=AAAA"));
        assertEquals(SecretStoreResult.Status.INVALID, store.load().status());
    }

    @Test
    void unsupportedSystemGivesNoDeviceId() {
        String osName = System.getProperty("os.name");
        // Plan 9 matches no provider, so save reports DEVICE_ID_UNAVAILABLE; os.name is restored
        // in finally so that later tests in the same JVM see the real system.
        System.setProperty("os.name", "Plan 9");
        try {
            ApiKeySecretStore store = new ApiKeySecretStore(dir.resolve("translatormod.env"));
            assertEquals(SecretStoreResult.Status.DEVICE_ID_UNAVAILABLE, store.save("sk-secret").status());
        } finally {
            System.setProperty("os.name", osName);
        }
    }
}
