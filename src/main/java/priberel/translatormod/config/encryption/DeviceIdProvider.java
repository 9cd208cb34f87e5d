/*
 * Supplies the device id string that keys secret encryption, signalling failure through
 * DeviceIdException.
 */
package priberel.translatormod.config.encryption;

public interface DeviceIdProvider {
    String getDeviceId() throws DeviceIdException;
}
