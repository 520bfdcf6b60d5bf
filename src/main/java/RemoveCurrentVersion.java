/*
 * Uninstall-only action that removes the files recorded for the chosen features. uninstall logs
 * the $CHOSEN_FEATURE_LIST$ value and asks getFilesToUninstall for the file set limited by the
 * main registry file. It drops any directory named log or trace from that set, then hands the set
 * to deleteFiles and afterwards to deleteDirectories. When isPlugins accepts the feature list, the
 * eclipse folder under $USER_INSTALL_DIR$ is force-deleted as well. Any Throwable is printed
 * rather than rethrown, and the finally block closes the log.
 */
import com.installshield.wizard.service.file.FileService;
import com.zerog.ia.api.pub.InstallException;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class RemoveCurrentVersion extends CustomUninstallService {
	@Override
	public String getInstallStatusMessage() {
		return "";
	}

	@Override
	public String getUninstallStatusMessage() {
		return "Uninstall all files found in the product registry";
	}

	@Override
	public void install(InstallerProxy ip) throws InstallException {
		// this action is uninstall-only
	}

	@Override
	public void uninstall(UninstallerProxy uninstallerProxy) throws InstallException {
		ccl = new CustomCodeLogger((String) uninstallerProxy.getVariable("$CUSTOM_CODE_LOG$"), true);
		this.proxy = uninstallerProxy;

		try {
			ccl.openLog();
			ccl.log("=======================================================");
			ccl.log("CUSTOM ACTION START: RemoveCurrentVersion");

			String feat = uninstallerProxy.getVariable("$CHOSEN_FEATURE_LIST$").toString();
			ccl.log("Features: " + feat);

			FileService fileService = (FileService) uninstallerProxy.getService(FileService.class);
			List<String> filterxml = new ArrayList<String>();
			filterxml.add(getMainRegistryFile(uninstallerProxy));
			final Set<File> filesToUninstall = getFilesToUninstall(uninstallerProxy, feat, filterxml);

			// Strip out the log and trace directories
			Set<File> dirsToRemove = new HashSet<File>();
			// Matches are gathered first and removed afterwards, so the set is not changed while
			// this loop walks it; only directories named exactly log or trace are kept back.
			for (File file : filesToUninstall) {
				if(file.isDirectory() && (file.getName().equals("log") || file.getName().equals("trace"))) {
					dirsToRemove.add(file);
				}
			}
			for (File dir: dirsToRemove) {
				ccl.log("Un-deleting "+dir.getAbsolutePath());
				filesToUninstall.remove(dir);
			}


			deleteFiles(fileService, filesToUninstall);

			// Clean up the remaining directories
			ccl.log("Deleting Directories");
			deleteDirectories(filesToUninstall);

			if (isPlugins(feat)) {
				String userdir = uninstallerProxy.getVariable("$USER_INSTALL_DIR$").toString();
				forceDeleteDirectory(userdir + File.separator+"eclipse");
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			ccl.log("CUSTOM ACTION END: RemoveCurrentVersion");
			ccl.closeLog();
		}
	}
}
