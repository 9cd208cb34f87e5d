/*
 * Runs a command given as an argument list and yields a String result.
 */
package priberel.translatormod.config.encryption;

import java.io.IOException;
import java.util.List;

public interface CommandExecutor {
    String execute(List<String> command) throws IOException, InterruptedException;
}
