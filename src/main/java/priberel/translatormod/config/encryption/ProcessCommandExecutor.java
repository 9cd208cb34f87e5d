package priberel.translatormod.config.encryption;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Runs the command as a process and returns what it printed to standard output.
 */
public class ProcessCommandExecutor implements CommandExecutor {
    @Override
    public String execute(List<String> command) throws IOException, InterruptedException {
        // stderr is discarded so that a full error pipe cannot block the process.
        Process process = new ProcessBuilder(command)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        int exitCode = process.waitFor();
        // A failed command may still print something that must not be taken for an id.
        if (exitCode != 0) {
            throw new IOException(command.get(0) + " exited with code " + exitCode);
        }
        return output;
    }
}
