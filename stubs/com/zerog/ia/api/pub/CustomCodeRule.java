package com.zerog.ia.api.pub;

/**
 * Stand-in for the installer's custom rule API: the installer hands the rule its proxy, then asks
 * evaluateRule().
 */
public abstract class CustomCodeRule {

	protected static CustomCodeRuleProxy ruleProxy;

	public static void setCustomCodeRuleProxy(CustomCodeRuleProxy proxy) {
		ruleProxy = proxy;
	}

	public abstract boolean evaluateRule();
}
