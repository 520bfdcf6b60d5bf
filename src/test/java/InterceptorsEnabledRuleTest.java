/*
 * Tests InterceptorsEnabledRule through RunCustomCode against a fake MQ folder in a temporary
 * directory. Each test lays down marker files for the interceptor kinds, then checks the printed
 * evaluateRule result and the four _STRING variables, each expected to hold its boilerplate value
 * or be empty.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class InterceptorsEnabledRuleTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File mq;

	@Before
	public void layOutMq() throws IOException {
		mq = new File(tmp.getRoot(), "mq");
		new File(mq, "bin").mkdirs();
		Files.copy(Paths.get("stubs/dspmq.exe"), new File(mq, "bin/dspmq.exe").toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		Files.copy(Paths.get("stubs/amqmdain.exe"), new File(tmp.getRoot(), "mq\\bin\\amqmdain.exe").toPath(),
				StandardCopyOption.COPY_ATTRIBUTES);
	}

	/**
	 * Creates missing parent folders first; an empty text gives an empty file whose presence alone
	 * is the marker. The other tests use it too.
	 */
	static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * The second argument holds an '=', so RunCustomCode reads it as a variable; since the class
	 * is a rule, it prints evaluateRule and then every variable sorted by name.
	 */
	String evaluate(String mqExists) throws Exception {
		return RunCustomCode.run("InterceptorsEnabledRule", "$CUSTOM_CODE_LOG$=" + new File(tmp.getRoot(), "custom.log"),
				"$MQINSTALLDIR_EXISTS$=" + mqExists, "$MQINSTALLDIR$=" + mq, "$NLS_JAVA_BOILERPLATE$=java",
				"$NLS_CLIENT_BOILERPLATE$=client", "$NLS_WILDCARD_BOILERPLATE$=wildcard", "$NLS_SERVERS_BOILERPLATE$=servers");
	}

	@Test
	public void everyKindEnabledFillsEveryString() throws Exception {
		write(new File(mq, "java/lib/com.ibm.mq.ese.jar"), "");
		write(new File(mq, "bin/origmqic.dll"), "original");
		write(new File(mq, "bin/mqic.dll"), "intercept");
		write(new File(mq, "ApiExitCommon/mqams"), "Function=mqseinit");
		write(new File(mq, "qmgrs/qm1/ApiExitLocal/mqs"), "Function=other");
		write(new File(mq, "qmgrs/qm2/ApiExitLocal/mqs"), "Module=x\nFunction=mqseinit");

		String out = evaluate("true");
		assertTrue(out, out.startsWith("evaluateRule: true\n"));
		assertTrue(out, out.contains("$JAVA_STRING$=java\n"));
		assertTrue(out, out.contains("$CLIENT_STRING$=client\n"));
		assertTrue(out, out.contains("$WILDCARD_STRING$=wildcard\n"));
		// Sorted printing puts $WILDCARD_STRING$ right after the server list, so the trailing $
		// shows qm2 (Function=mqseinit) is listed and qm1 (Function=other) is not.
		assertTrue(out, out.contains("$SERVERS_STRING$=servers\n- qm2\n$"));
	}

	@Test
	public void clientEqualToOriginalIsNotEnabled() throws Exception {
		write(new File(mq, "bin/origmqic.dll"), "original");
		// Content identical to origmqic.dll, with no other markers, must count as no interceptor.
		write(new File(mq, "bin/mqic.dll"), "original");

		String out = evaluate("true");
		assertTrue(out, out.startsWith("evaluateRule: false\n"));
		for (String kind : new String[] { "JAVA", "CLIENT", "WILDCARD", "SERVERS" }) {
			assertTrue(out, out.contains("$" + kind + "_STRING$=\n"));
		}
	}

	@Test
	public void mqNotInstalledIsNotChecked() throws Exception {
		write(new File(mq, "java/lib/com.ibm.mq.ese.jar"), "");
		// A marker is present but $MQINSTALLDIR_EXISTS$ is false, so the rule must come out false.
		assertTrue(evaluate("false").startsWith("evaluateRule: false\n"));
	}
}
