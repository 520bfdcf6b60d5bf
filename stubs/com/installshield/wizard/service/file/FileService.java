package com.installshield.wizard.service.file;

import com.installshield.wizard.service.ServiceException;

/**
 * Stand-in for the installer's file service; UninstallerProxy.getService hands out one that deletes
 * through java.io.File.
 */
public interface FileService {

	void deleteFile(String name) throws ServiceException;
}
