/*
 * Obtains the Windows MachineGuid by running reg query on the Cryptography key through a
 * CommandExecutor and parsing the value line of its output. The value is the text after the
 * registry type column on the MachineGuid line. Absent or empty values and command failures are
 * reported as DeviceIdException, with I/O and interruption errors kept as the cause.
 */
package priberel.translatormod.config.encryption.win;

import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import priberel.translatormod.config.encryption.CommandExecutor;
import priberel.translatormod.config.encryption.DeviceIdException;
import priberel.translatormod.config.encryption.DeviceIdProvider;
import priberel.translatormod.config.encryption.ProcessCommandExecutor;

public class WindowsDeviceIdProvider implements DeviceIdProvider {

    /**
     * Case-insensitive and multiline, so ^ and $ apply per output line; for "    MachineGuid
     * REG_SZ    1234-abcd" group 1 is 1234-abcd, with the lazy group leaving trailing whitespace
     * to \s*$.
     */
    private static final Pattern MACHINE_GUID = Pattern.compile("(?im)^\\s*MachineGuid\\s+REG_\\S+\\s+(.+?)\\s*$");

    private final CommandExecutor commandExecutor;

    public WindowsDeviceIdProvider() {
        this(new ProcessCommandExecutor());
    }

    public WindowsDeviceIdProvider(CommandExecutor commandExecutor) {
        this.commandExecutor = commandExecutor;
    }

    @Override
    public String getDeviceId() throws DeviceIdException {
        try {
            String output = commandExecutor.execute(List.of(
                    "reg",
                    "query",
                    "HKLM\\SOFTWARE\\Microsoft\\Cryptography",
                    "/v",
                    "MachineGuid"
            ));
            Matcher matcher = MACHINE_GUID.matcher(output);
            if (!matcher.find()) {
                throw new DeviceIdException("MachineGuid was not found");
            }
            String deviceId = matcher.group(1).trim();
            // A line with a type but only spaces after it still matches, because \s+ backtracks to
            // leave one space for the group, so trimming yields empty here.
            if (deviceId.isEmpty()) {
                throw new DeviceIdException("MachineGuid was empty");
            }
            return deviceId;
        } catch (IOException | InterruptedException e) {
            throw new DeviceIdException("Failed to read Windows MachineGuid", e);
        }
    }
}
