/*
 * Obtains the macOS platform UUID by running ioreg through a CommandExecutor and pulling the
 * quoted IOPlatformUUID value out of its text output with a regular expression. A missing or empty
 * value, or an I/O or interruption failure while running the command, surfaces as
 * DeviceIdException.
 */
package priberel.translatormod.config.encryption.mac;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priberel.translatormod.config.encryption.CommandExecutor;
import priberel.translatormod.config.encryption.DeviceIdException;
import priberel.translatormod.config.encryption.DeviceIdProvider;
import priberel.translatormod.config.encryption.ProcessCommandExecutor;

public class MacDeviceIdProvider implements DeviceIdProvider {

    /**
     * Captures the non-quote characters inside the quotes after IOPlatformUUID =, with optional
     * whitespace around the equals sign; for example "IOPlatformUUID" = "ABC-123" yields ABC-123.
     */
    private static final Pattern PLATFORM_UUID = Pattern.compile("\\\"IOPlatformUUID\\\"\\s*=\\s*\\\"([^\\\"]+)\\\"");

    private final CommandExecutor commandExecutor;

    public MacDeviceIdProvider() {
        this(new ProcessCommandExecutor());
    }

    public MacDeviceIdProvider(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    public String getDeviceId() throws DeviceIdException {
        try {
            String output = commandExecutor.execute(List.of(
                    "ioreg", "-rd1", "-c", "IOPlatformExpertDevice"
            ));
            Matcher matcher = PLATFORM_UUID.matcher(output);
            // find() takes the first match anywhere in the output, so surrounding lines are
            // ignored.
            if (!matcher.find()) {
                throw new DeviceIdException("IOPlatformUUID was not found");
            }
            String deviceId = matcher.group(1).trim();
            // The group always has at least one non-quote character, so this only triggers when
            // the quoted value is all whitespace.
            if (deviceId.isEmpty()) {
                throw new DeviceIdException("IOPlatformUUID was empty");
            }
            return deviceId;
        } catch (IOException | InterruptedException e) {
            throw new DeviceIdException("Failed to read macOS IOPlatformUUID", e);
        }
    }
}
