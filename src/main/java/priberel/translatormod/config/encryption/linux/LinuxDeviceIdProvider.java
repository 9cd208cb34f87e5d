/*
 * Reads a Linux machine identifier by trying each configured file in order and returning the first
 * whose trimmed UTF-8 content is non-empty. If every file is unreadable or blank, it throws
 * DeviceIdException with the last read failure as its cause.
 */
package priberel.translatormod.config.encryption.linux;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import priberel.translatormod.config.encryption.DeviceIdException;
import priberel.translatormod.config.encryption.DeviceIdProvider;

public class LinuxDeviceIdProvider implements DeviceIdProvider {

    private static final List<Path> DEVICE_ID_PATHS = List.of(
            Path.of("/etc/machine-id"),
            Path.of("/var/lib/dbus/machine-id")
    );

    private final List<Path> deviceIdPaths;

    public LinuxDeviceIdProvider() {
        this(DEVICE_ID_PATHS);
    }

    public LinuxDeviceIdProvider(List<Path> deviceIdPaths) {
        // List.copyOf gives an unmodifiable snapshot, so later changes to the caller's list have
        // no effect, and a null list or element fails here.
        this.deviceIdPaths = List.copyOf(deviceIdPaths);
    }

    @Override
    public String getDeviceId() throws DeviceIdException {
        IOException lastFailure = null;
        for (Path path : deviceIdPaths) {
            try {
                String deviceId = Files.readString(path, StandardCharsets.UTF_8).trim();
                // A blank file is skipped without recording a failure, so if every file is blank
                // the thrown exception has a null cause.
                if (deviceId.isEmpty()) {
                    continue;
                }
                return deviceId;
            } catch (IOException e) {
                lastFailure = e;
            }
        }
        throw new DeviceIdException("Linux machine-id could not be read", lastFailure);
    }
}
