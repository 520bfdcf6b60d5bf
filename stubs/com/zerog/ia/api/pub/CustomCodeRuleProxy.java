package com.zerog.ia.api.pub;

import java.util.Map;

/**
 * Stand-in for the installer's proxy of a custom rule: the installer variables, kept in the map it
 * is given.
 */
public class CustomCodeRuleProxy {

	private final Map<String, Object> variables;

	public CustomCodeRuleProxy(Map<String, Object> variables) {
		this.variables = variables;
	}

	/** Null for a variable never set. */
	public Object getVariable(String name) {
		return variables.get(name);
	}

	public void setVariable(String name, Object value) {
		variables.put(name, value);
	}
}
