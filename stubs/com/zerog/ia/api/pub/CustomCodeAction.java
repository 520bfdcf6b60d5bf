package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer's custom action API: the installer calls install() or uninstall().
 */
public abstract class CustomCodeAction {

	public abstract void install(InstallerProxy ip) throws InstallException;

	public abstract void uninstall(UninstallerProxy up) throws InstallException;

	public abstract String getInstallStatusMessage();

	public abstract String getUninstallStatusMessage();
}
