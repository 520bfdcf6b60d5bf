package com.zerog.ia.api.pub;

import java.util.Map;

/**
 * Stand-in for the installer's proxy of a custom action at install time: the installer variables.
 */
public class InstallerProxy extends CustomCodeRuleProxy {

	public InstallerProxy(Map<String, Object> variables) {
		super(variables);
	}
}
