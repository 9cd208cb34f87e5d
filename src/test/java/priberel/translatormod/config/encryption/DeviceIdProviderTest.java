/*
 * Checks how each system's provider finds the device id: on Linux it reads the first usable file
 * from a list, on macOS and Windows it parses the output of a command run through a
 * CommandExecutor, here a lambda that returns fixed text. The last test runs real processes with
 * ProcessCommandExecutor, so it needs echo and sh on the path.
 */
package priberel.translatormod.config.encryption;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import priberel.translatormod.config.encryption.linux.LinuxDeviceIdProvider;
import priberel.translatormod.config.encryption.mac.MacDeviceIdProvider;
import priberel.translatormod.config.encryption.win.WindowsDeviceIdProvider;

import static org.junit.jupiter.api.Assertions.*;

class DeviceIdProviderTest {
    @Test
    void linuxTakesTheFirstFileWithAnId(@TempDir Path dir) throws Exception {
        // A blank file and a missing file are both skipped, the id is trimmed of its newline, and
        // a list with no usable file throws DeviceIdException.
        Path blank = Files.writeString(dir.resolve("blank"), " \n");
        Path missing = dir.resolve("missing");
        Path machineId = Files.writeString(dir.resolve("machine-id"), "abc123\n");
        assertEquals("abc123", new LinuxDeviceIdProvider(List.of(blank, missing, machineId)).getDeviceId());
        assertThrows(DeviceIdException.class, () -> new LinuxDeviceIdProvider(List.of(blank, missing)).getDeviceId());
    }

    @Test
    void macReadsIoregPlatformUuid() throws Exception {
        // Only the IOPlatformUUID line counts; the serial number line before it is ignored, and
        // output without that line throws.
        String output = "  | \"IOPlatformSerialNumber\" = \"C02X\"\n  | \"IOPlatformUUID\" = \"1A2B-3C4D\"\n";
        assertEquals("1A2B-3C4D", new MacDeviceIdProvider(command -> {
            assertEquals(List.of("ioreg", "-rd1", "-c", "IOPlatformExpertDevice"), command);
            return output;
        }).getDeviceId());
        assertThrows(DeviceIdException.class, () -> new MacDeviceIdProvider(command -> "none").getDeviceId());
    }

    @Test
    void windowsReadsMachineGuidFromReg() throws Exception {
        // The value after REG_SZ is taken without its surrounding spaces and CRLF, and an
        // IOException from the executor is turned into DeviceIdException.
        String output = "HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography\r\n"
                + "    MachineGuid    REG_SZ    abc-123  \r\n";
        assertEquals("abc-123", new WindowsDeviceIdProvider(command -> output).getDeviceId());
        assertThrows(DeviceIdException.class, () -> new WindowsDeviceIdProvider(command -> {
            throw new IOException("reg exited with code 1");
        }).getDeviceId());
    }

    @Test
    void processExecutorReturnsOutputAndFailsOnNonZeroExit() throws Exception {
        ProcessCommandExecutor executor = new ProcessCommandExecutor();
        // echo's output comes back unchanged, newline included; sh prints partial and then exits
        // with 3, and the non-zero code must raise IOException despite that output.
        assertEquals("hello\n", executor.execute(List.of("echo", "hello")));
        assertThrows(IOException.class, () -> executor.execute(List.of("sh", "-c", "echo partial; exit 3")));
    }
}
