import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Base of the uninstall actions: finds the files and folders that the product registry records for
 * the chosen features and deletes them. The registry holds &lt;feature short_name="..."&gt; elements,
 * each holding elements whose location attribute names an installed file or folder.
 */
public abstract class CustomUninstallService extends CustomCodeAction {

	/** The registry file's name in each uninstaller folder. */
	static final String REGISTRY_FILE = ".com.zerog.registry.xml";

	CustomCodeLogger ccl = null;
	UninstallerProxy proxy = null;

	String getMainRegistryFile(UninstallerProxy uninstallerProxy) {
		return uninstallerProxy.getVariable("$USER_INSTALL_DIR$") + File.separator + "Uninstall_"
				+ uninstallerProxy.getVariable("$PRODUCT_NAME$") + File.separator + REGISTRY_FILE;
	}

	Set<File> getFilesToUninstall(UninstallerProxy uninstallerProxy, String features, List<String> registryFiles) throws Exception {
		Set<File> files = new HashSet<File>();
		List<String> chosen = featureNames(features);
		for (String registryFile : registryFiles) {
			ccl.log("Reading registry " + registryFile);
			for (Map.Entry<String, Set<File>> feature : readRegistry(registryFile).entrySet()) {
				if (chosen.contains(feature.getKey())) {
					files.addAll(feature.getValue());
				}
			}
		}
		return files;
	}

	/** The files and folders of each feature in the registry file, by the feature's short name. */
	static Map<String, Set<File>> readRegistry(String registryFile) throws Exception {
		Map<String, Set<File>> features = new LinkedHashMap<String, Set<File>>();
		NodeList featureElements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(registryFile))
				.getElementsByTagName("feature");
		for (int i = 0; i < featureElements.getLength(); i++) {
			Element feature = (Element) featureElements.item(i);
			String name = feature.getAttribute("short_name");
			if (!features.containsKey(name)) {
				features.put(name, new HashSet<File>());
			}
			NodeList entries = feature.getElementsByTagName("*");
			for (int j = 0; j < entries.getLength(); j++) {
				Element entry = (Element) entries.item(j);
				if (entry.hasAttribute("location")) {
					features.get(name).add(new File(entry.getAttribute("location")));
				}
			}
		}
		return features;
	}

	private static List<String> featureNames(String features) {
		return Arrays.asList(features.trim().split("\\s*,\\s*"));
	}

	void deleteFiles(FileService fileService, Set<File> files) {
		for (File file : files) {
			if (file.isFile()) {
				try {
					fileService.deleteFile(file.getAbsolutePath());
					ccl.log("Deleted " + file.getAbsolutePath());
				} catch (ServiceException e) {
					ccl.log("***ERROR deleting " + file.getAbsolutePath() + ": " + e.getMessage());
				}
			}
		}
	}

	/** Deletes the empty folders among the entries, deepest first; a folder still holding something stays. */
	void deleteDirectories(Set<File> files) {
		List<File> directories = new ArrayList<File>();
		for (File file : files) {
			if (file.isDirectory()) {
				directories.add(file);
			}
		}
		Collections.sort(directories, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return b.getAbsolutePath().length() - a.getAbsolutePath().length();
			}
		});
		for (File directory : directories) {
			if (directory.delete()) {
				ccl.log("Deleted " + directory.getAbsolutePath());
			} else {
				ccl.log("Kept " + directory.getAbsolutePath() + ", it is not empty");
			}
		}
	}

	boolean isPlugins(String features) {
		return featureNames(features).contains("Plugins");
	}

	/** Deletes the folder with all it holds. */
	void forceDeleteDirectory(String directory) {
		File[] children = new File(directory).listFiles();
		if (children != null) {
			for (File child : children) {
				forceDeleteDirectory(child.getPath());
			}
		}
		if (new File(directory).delete()) {
			ccl.log("Deleted " + directory);
		}
	}
}
