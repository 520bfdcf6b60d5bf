/*
 * Runs RemoveCurrentVersion's uninstall through RunCustomCode on a temporary install whose
 * registry records a Core and a Plugins feature, then checks what remains. layOutInstall creates
 * the files and writes their absolute paths into the registry under Uninstall_MQ, the folder
 * getMainRegistryFile builds for product MQ.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RemoveCurrentVersionTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	File inst;

	/** Writes a registry recording each feature with the files and folders listed after it. */
	static void writeRegistry(File registry, String[]... features) throws IOException {
		StringBuilder xml = new StringBuilder("<registry>");
		for (String[] feature : features) {
			xml.append("<feature short_name=\"").append(feature[0]).append("\">");
			for (int i = 1; i < feature.length; i++) {
				// readRegistry takes any element with a location attribute, so the element name
				// file is only a convenience.
				xml.append("<file location=\"").append(feature[i]).append("\"/>");
			}
			xml.append("</feature>");
		}
		InterceptorsEnabledRuleTest.write(registry, xml.append("</registry>").toString());
	}

	@Before
	public void layOutInstall() throws IOException {
		inst = tmp.getRoot();
		String[] core = { "Core", "bin", "bin/run.sh", "log", "log/install.log", "trace", "trace/t.trc" };
		String[] plugins = { "Plugins", "plugins", "plugins/p.jar" };
		for (String[] feature : new String[][] { core, plugins }) {
			for (int i = 1; i < feature.length; i++) {
				File file = new File(inst, feature[i]);
				// Entries with a dot become files holding x; the rest become folders.
				if (feature[i].contains(".")) {
					InterceptorsEnabledRuleTest.write(file, "x");
				} else {
					file.mkdirs();
				}
				// Replacing the entry in place puts the absolute path into the array that
				// writeRegistry receives below.
				feature[i] = file.getPath();
			}
		}
		// Not in any registry; the tests expect it gone only when Plugins is chosen.
		InterceptorsEnabledRuleTest.write(new File(inst, "eclipse/features/f.xml"), "x");
		writeRegistry(new File(inst, "Uninstall_MQ/.com.zerog.registry.xml"), core, plugins);
	}

	void uninstall(String features) throws Exception {
		// The bare uninstall argument has no '=', so RunCustomCode takes it as the mode and calls
		// uninstall().
		RunCustomCode.run("RemoveCurrentVersion", "uninstall", "$CUSTOM_CODE_LOG$=" + new File(inst, "custom.log"),
				"$USER_INSTALL_DIR$=" + inst, "$PRODUCT_NAME$=MQ", "$CHOSEN_FEATURE_LIST$=" + features);
	}

	@Test
	public void removesChosenFeaturesButKeepsLogAndTrace() throws Exception {
		uninstall("Core,Plugins");
		assertFalse(new File(inst, "bin").exists());
		assertFalse(new File(inst, "plugins").exists());
		assertFalse(new File(inst, "eclipse").exists());
		// list() gives null for a missing folder, so this also requires log and trace to remain,
		// emptied.
		assertEquals(0, new File(inst, "log").list().length);
		assertEquals(0, new File(inst, "trace").list().length);
	}

	@Test
	public void keepsFeaturesNotChosen() throws Exception {
		uninstall("Core");
		assertFalse(new File(inst, "bin").exists());
		assertTrue(new File(inst, "plugins/p.jar").exists());
		assertTrue(new File(inst, "eclipse/features/f.xml").exists());
	}
}
