import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Log of the custom code, written to the file named by $CUSTOM_CODE_LOG$. With append set, several
 * rules and actions share one log. A log that cannot be opened is reported on stderr and then
 * nothing is written; no method throws.
 */
public class CustomCodeLogger {

	final String logFile;
	final boolean append;
	PrintWriter writer = null;

	public CustomCodeLogger(String logFile, boolean append) {
		this.logFile = logFile;
		this.append = append;
	}

	public void openLog() {
		try {
			writer = new PrintWriter(new FileWriter(logFile, append), true);
		} catch (IOException e) {
			System.err.println("Cannot open custom code log " + logFile + ": " + e);
		}
	}

	public void log(String line) {
		if (writer != null) {
			writer.println(line);
		}
	}

	public void closeLog() {
		if (writer != null) {
			writer.close();
			writer = null;
		}
	}
}
