/*
 * Picks a device id provider from the lower-cased os.name system property, testing for "win", then
 * "mac", then "linux" in that order, with the first match winning. Any other name, including an
 * empty one when the property is unset, throws DeviceIdException.
 */
package priberel.translatormod.config.encryption;

import java.util.Locale;

import priberel.translatormod.config.encryption.linux.LinuxDeviceIdProvider;
import priberel.translatormod.config.encryption.mac.MacDeviceIdProvider;
import priberel.translatormod.config.encryption.win.WindowsDeviceIdProvider;

public final class PlatformDeviceIdProvider {
    private PlatformDeviceIdProvider() {
    }

    public static DeviceIdProvider current() throws DeviceIdException {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);

        if (name.contains("win")) {
            return new WindowsDeviceIdProvider();
        }
        if (name.contains("mac")) {
            return new MacDeviceIdProvider();
        }
        if (name.contains("linux")) {
            return new LinuxDeviceIdProvider();
        }

        throw new DeviceIdException("Unsupported operating system: " + name);
    }
}
