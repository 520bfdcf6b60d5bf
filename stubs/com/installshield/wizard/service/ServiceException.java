package com.installshield.wizard.service;

/** Stand-in for the installer services' exception: a service could not do what it was asked. */
public class ServiceException extends Exception {

	public ServiceException(String message) {
		super(message);
	}
}
