import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeRule;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the installer's part: sets the variables, creates the custom code class and calls
 * it, then prints every variable.
 * Usage: java -cp target/classes RunCustomCode ClassName [install|uninstall] '$NAME$=value' ...
 */
public class RunCustomCode {

	public static void main(String[] args) throws Exception {
		System.out.print(run(args));
	}

	/** Returns what main prints. */
	static String run(String... args) throws Exception {
		Map<String, Object> variables = new TreeMap<String, Object>();
		boolean uninstall = args.length > 1 && args[1].equals("uninstall");
		for (int i = 1; i < args.length; i++) {
			int equals = args[i].indexOf('=');
			if (equals >= 0) {
				variables.put(args[i].substring(0, equals), args[i].substring(equals + 1));
			}
		}
		UninstallerProxy proxy = new UninstallerProxy(variables);
		Object custom = Class.forName(args[0]).getDeclaredConstructor().newInstance();
		StringBuilder out = new StringBuilder();
		if (custom instanceof CustomCodeRule) {
			CustomCodeRule.setCustomCodeRuleProxy(proxy);
			out.append("evaluateRule: ").append(((CustomCodeRule) custom).evaluateRule()).append('\n');
		} else if (uninstall) {
			((CustomCodeAction) custom).uninstall(proxy);
		} else {
			((CustomCodeAction) custom).install(proxy);
		}
		for (Map.Entry<String, Object> variable : variables.entrySet()) {
			out.append(variable.getKey()).append('=').append(variable.getValue()).append('\n');
		}
		return out.toString();
	}
}
