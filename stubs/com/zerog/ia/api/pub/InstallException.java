package com.zerog.ia.api.pub;

/** Stand-in for the installer's exception that stops a custom action. */
public class InstallException extends Exception {
}
