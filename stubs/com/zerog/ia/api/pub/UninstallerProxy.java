package com.zerog.ia.api.pub;

import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.file.FileService;

import java.io.File;
import java.util.Map;

/**
 * Stand-in for the installer's proxy of a custom action at uninstall time: the installer variables
 * and its services, of which only the FileService is served.
 */
public class UninstallerProxy extends InstallerProxy {

	public UninstallerProxy(Map<String, Object> variables) {
		super(variables);
	}

	public Object getService(Class<?> service) {
		return new FileService() {
			@Override
			public void deleteFile(String name) throws ServiceException {
				if (!new File(name).delete()) {
					throw new ServiceException("cannot delete " + name);
				}
			}
		};
	}
}
