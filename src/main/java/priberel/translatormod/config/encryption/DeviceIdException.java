package priberel.translatormod.config.encryption;

/**
 * The device id could not be read, so the secret can be neither encrypted nor decrypted.
 */
public class DeviceIdException extends Exception {
    public DeviceIdException(String message) {
        super(message);
    }

    public DeviceIdException(String message, Throwable cause) {
        super(message, cause);
    }
}
