/*
 * Accepts file names that start with Uninstall_, contain 7.0 and are not exactly Uninstall_jre,
 * logging each candidate; for example, Uninstall_MQ7.0 passes.
 */
import java.io.File;
import java.io.FilenameFilter;

class UninstallFileFilter implements FilenameFilter {
	final CustomCodeLogger logger;
	final SetFeaturesForFixpack owner;
	
	UninstallFileFilter(SetFeaturesForFixpack owner,CustomCodeLogger logger)
	{
	this.owner=owner;
	this.logger=logger;
	}

	@Override
	public boolean accept(File dir, String name) {
		logger.log("Filtering "+dir.toString()+" "+name);
		return name.startsWith("Uninstall_") && !name.equals("Uninstall_jre") && name.contains("7.0");
	}
}
