/*
 * Runs SetFeaturesForFixpack's install through RunCustomCode in a temporary install folder with
 * $CHOSEN_FEATURE_LIST$ preset to Asked, and checks the value printed afterwards.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SetFeaturesForFixpackTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	String install() throws Exception {
		return RunCustomCode.run("SetFeaturesForFixpack", "install", "$CUSTOM_CODE_LOG$=" + new File(tmp.getRoot(), "custom.log"),
				"$USER_INSTALL_DIR$=" + tmp.getRoot(), "$CHOSEN_FEATURE_LIST$=Asked");
	}

	static void uninstaller(File inst, String folder, String feature) throws Exception {
		// One feature per registry with a single dummy location, enough for its short name to be
		// read.
		RemoveCurrentVersionTest.writeRegistry(new File(inst, folder + "/.com.zerog.registry.xml"), new String[] { feature, "x" });
	}

	@Test
	public void choosesFeaturesOfInstalledRelease() throws Exception {
		uninstaller(tmp.getRoot(), "Uninstall_7.0.0", "Core");
		uninstaller(tmp.getRoot(), "Uninstall_7.0.1", "Plugins");
		uninstaller(tmp.getRoot(), "Uninstall_jre", "Jre");
		uninstaller(tmp.getRoot(), "Uninstall_6.1", "Old");

		String out = install();
		// Folder listing order is not fixed, so both join orders pass; Jre and Old from the other
		// folders must not appear.
		assertTrue(out, out.contains("$CHOSEN_FEATURE_LIST$=Core,Plugins\n") || out.contains("$CHOSEN_FEATURE_LIST$=Plugins,Core\n"));
	}

	@Test
	public void noInstalledReleaseLeavesFeatures() throws Exception {
		assertTrue(install().contains("$CHOSEN_FEATURE_LIST$=Asked\n"));
	}
}
