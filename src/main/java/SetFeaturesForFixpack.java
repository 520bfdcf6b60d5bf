/*
 * Reads the registry in each uninstaller folder under $USER_INSTALL_DIR$ that UninstallFileFilter
 * accepts, and gathers the feature short names found there. It then puts them, comma-joined, into
 * $CHOSEN_FEATURE_LIST$. All work is logged to $CUSTOM_CODE_LOG$ in append mode, and any failure
 * is printed rather than thrown, leaving the variable as it was.
 */
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Install-time action of the fixpack: chooses the features of the 7.0 release already installed in
 * $USER_INSTALL_DIR$, as the registries of its uninstaller folders record them.
 */
public class SetFeaturesForFixpack extends CustomCodeAction {

	CustomCodeLogger ccl = null;

	@Override
	public String getInstallStatusMessage() {
		return "Choose the features already installed";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "";
	}

	@Override
	public void install(InstallerProxy installerProxy) throws InstallException {
		ccl = new CustomCodeLogger((String) installerProxy.getVariable("$CUSTOM_CODE_LOG$"), true);

		try {
			ccl.openLog();
			ccl.log("=======================================================");
			ccl.log("CUSTOM ACTION START: SetFeaturesForFixpack");

			String userdir = installerProxy.getVariable("$USER_INSTALL_DIR$").toString();
			// listFiles gives null when the folder is missing or unreadable, which the null check
			// below treats like finding no folders.
			File[] uninstallDirs = new File(userdir).listFiles(new UninstallFileFilter(this, ccl));
			// A linked set drops names repeated across registries and keeps the order first seen,
			// e.g. Core then Plugins.
			Set<String> features = new LinkedHashSet<String>();
			if (uninstallDirs != null) {
				for (File dir : uninstallDirs) {
					features.addAll(CustomUninstallService.readRegistry(dir + File.separator + CustomUninstallService.REGISTRY_FILE).keySet());
				}
			}

			if (features.isEmpty()) {
				ccl.log("No installed 7.0 features found, $CHOSEN_FEATURE_LIST$ stays as it was");
			} else {
				String feat = String.join(",", features);
				ccl.log("Features: " + feat);
				installerProxy.setVariable("$CHOSEN_FEATURE_LIST$", feat);
			}
		} catch (Throwable t) {
			// A registry that is missing or cannot be parsed lands here, so the variable is not
			// set.
			t.printStackTrace();
		} finally {
			ccl.log("CUSTOM ACTION END: SetFeaturesForFixpack");
			ccl.closeLog();
		}
	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
		// this action is install-only
	}
}
