/*
 * Decides whether WebSphere MQ API interceptors are enabled and reports the result to the
 * installer. evaluateRule reads installer variables. When MQ is present it runs four checks in
 * turn: the presence of a Java jar, a byte compare of two client DLLs, and amqmdain registry
 * queries for the common (wildcard) and per-queue-manager API exit settings. Each check that finds
 * an interceptor fills a message variable and makes the rule return true. The command helpers
 * share state through vOutput and vError, which each runCommand call replaces and which logResults
 * and the callers then read.
 */
import com.zerog.ia.api.pub.CustomCodeRule;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

public class InterceptorsEnabledRule extends CustomCodeRule {

	/**
	 * Lines of standard output and standard error from the most recent runCommand call; each call
	 * swaps in new Vectors, so earlier results are lost.
	 */
	Vector<String> vOutput = null;
	Vector<String> vError = null; 
	CustomCodeLogger ccl = null; 
	/**
	 * Set from $MQINSTALLDIR$ in evaluateRule before any check runs, and every path the checks
	 * build starts from it.
	 */
	String MQINSTALLDIR = null;
	/**
	 * Newline-separated list of queue managers with an interceptor; it is reset to empty at the
	 * start of areServerInterceptorsEnabled and appended to $SERVERS_STRING$ afterwards.
	 */
	String qmgrsEnabled = null; 
	
	@Override
	public boolean evaluateRule() {

		// The log is opened before the try block, and the finally block closes it however
		// evaluation ends.
		ccl = new CustomCodeLogger((String) ruleProxy.getVariable("$CUSTOM_CODE_LOG$"), true);
		ccl.openLog(); 
		ccl.log("=======================================================");
		ccl.log("CUSTOM RULE START: InterceptorsEnabledRule");

		boolean interceptorsEnabled = false; 
		
		// All four message variables are cleared first, so a check that finds nothing, or an MQ
		// install that is absent, leaves its variable as an empty string.
		try {

		// Set default values for variables. 
		ruleProxy.setVariable("$CLIENT_STRING$", "");
		ruleProxy.setVariable("$JAVA_STRING$", "");
		ruleProxy.setVariable("$WILDCARD_STRING$", "");
		ruleProxy.setVariable("$SERVERS_STRING$", "");

		String MQ_exists = (String) ruleProxy.getVariable("$MQINSTALLDIR_EXISTS$"); 
		ccl.log("$MQINSTALLDIR_EXISTS$ = " + MQ_exists); 

		// Only the exact string "true" starts the checks; any other value goes straight to the
		// finally block, and the rule returns false.
		if (MQ_exists.equals("true"))  {

			ccl.log("WebSphere MQ is installed, checking if interceptors are enabled."); 

			MQINSTALLDIR = (String) ruleProxy.getVariable("$MQINSTALLDIR$"); 
			ccl.log("$MQINSTALLDIR$=" + MQINSTALLDIR);

			ccl.log("-------------------------------------------------------");
			if(isJavaInterceptorEnabled())  { 
				ccl.log("WARNING: Java interceptor is *ENABLED*");
				 interceptorsEnabled = true; 
				 ruleProxy.setVariable("$JAVA_STRING$", (String) ruleProxy.getVariable("$NLS_JAVA_BOILERPLATE$"));
			}

			ccl.log("-------------------------------------------------------");
			if(isClientInterceptorEnabled()) { 
				ccl.log("WARNING: Client interceptor is *ENABLED*");
				interceptorsEnabled = true; 
				ruleProxy.setVariable("$CLIENT_STRING$", (String) ruleProxy.getVariable("$NLS_CLIENT_BOILERPLATE$"));
			}

			ccl.log("-------------------------------------------------------");
			// The wildcard check runs before the per-queue-manager check, but the branch has no
			// early exit, so a common ApiExitCommon setting and individual local settings can both
			// be reported.
			if(isWildcardServerInterceptorEnabled()) { 
				ccl.log("WARNING: Server Wildcard interceptor is *ENABLED*");
				interceptorsEnabled = true; 
				ruleProxy.setVariable("$WILDCARD_STRING$", (String) ruleProxy.getVariable("$NLS_WILDCARD_BOILERPLATE$"));
			}

			ccl.log("-------------------------------------------------------");
			if(areServerInterceptorsEnabled()) { 
				ccl.log("WARNING: Server interceptor(s) are *ENABLED*");
				interceptorsEnabled = true; 
				// qmgrsEnabled is non-empty here because areServerInterceptorsEnabled returns true
				// only after appending at least one name, giving for example the boilerplate
				// followed by "\n- qm1".
				ruleProxy.setVariable("$SERVERS_STRING$", 
						((String) ruleProxy.getVariable("$NLS_SERVERS_BOILERPLATE$"))
						.concat(qmgrsEnabled)
						);
			}
			ccl.log("-------------------------------------------------------");

		} else {
			ccl.log("WebSphere MQ NOT installed, no sense checking if interceptors are enabled."); 
		}

		} finally { 
			ccl.log("CUSTOM ACTION END: CheckInterceptorsAction ends");
			ccl.closeLog();
		}
		// True if at least one of the four checks found an interceptor; false when MQ is absent or
		// none did.
		return interceptorsEnabled;
	}

	// example com.ibm.mq.ese.jar
	boolean isJavaInterceptorEnabled() {
		ccl.log("Check *JAVA* interceptor");
		// The presence of this jar alone counts as enabled; its content is not inspected.
		File f = new File(MQINSTALLDIR + "/java/lib/com.ibm.mq.ese.jar");
		
		if (f.exists()) {
			ccl.log("Java interceptor enabled");
			ccl.log("com.ibm.mq.ese.jar exists");
			ccl.log("Java interceptor check returns true (enabled)");
			return true;
		} else {
			ccl.log("com.ibm.mq.ese.jar does not exist");
			ccl.log("Java interceptor check returns false (disabled)");
			return false;
		}
	}

	// example - files \MQ\bin\mqic.dll and \MQ\bin\origmqic.dll
	// 1 - test if orig is present, if it is we *may* have it enabled
	// 2 - test if mqic is present, binary compare to origmqic
	// 3 - if mqic differs and is present, then we ARE enabled
	// 4 - if mqic is not present, the client interceptor is not enabled
	boolean isClientInterceptorEnabled() {

		ccl.log("Check *CLIENT* interceptor");

		File mqic = new File(MQINSTALLDIR + "/bin/mqic.dll");
		File origmqic = new File(MQINSTALLDIR + "/bin/origmqic.dll");

		if (origmqic.exists())   	{ 

			ccl.log("origmqic.dll is present");
			
			if (mqic.exists()) { 
				// filesMatch compares lengths first and then bytes, so a same-size DLL with any
				// differing byte still counts as enabled.
				if (filesMatch(mqic, origmqic)) { 
					ccl.log("Client interceptor manually disabled");
					ccl.log("Client interceptor check returns false (not enabled)");
					return false;
				} else { 
					ccl.log("Client interceptor enabled");
					ccl.log("Client interceptor check returns true (enabled)");
					return true; 
				}
			} else { 
				ccl.log("***ERROR mqic.dll is not present");
				ccl.log("mqic.dll is not present so you clearly don't have client interceptor enabled.");
				return false; 
			}

		} else { 
			ccl.log("origmqic.dll is not present");
			ccl.log("Client interceptor check returns false (not enabled)");
			return false;
		} 
	}

	// look for mqseinit in the ApiExitLocal registry settings of each queue manager
	boolean areServerInterceptorsEnabled() {

		ccl.log("Check *SERVER* interceptor");

		// Reset so that an empty string after the loop means no queue manager matched.
		qmgrsEnabled = ""; 
		
		// dspmq lists the queue managers, and its output lands in vOutput for the loop below.
		runCommand(new String[] { MQINSTALLDIR + "/bin/dspmq.exe" });
		logResults(); 

		// parse dspmq output.  will be of format
		// QMNAME(qm1)                   STATUS(Running)
		for ( String line: vOutput ) { 
			// Both parentheses must exist, with the first ")" not before the first "(", and the
			// name is taken from between them. For example, "QMNAME(qm1) STATUS(Running)" gives
			// indexOf("(")=6 and indexOf(")")=10, so substring(7, 10) is "qm1".
			if (	line.indexOf("(") != -1 && line.indexOf(")") != -1 && line.indexOf(")") >= line.indexOf("(")   )  {
				//line is of right format.  parse out qmgr name. 
				String qmgrName = line.substring(line.indexOf("(")+1, line.indexOf(")"));
				ccl.log("");
				ccl.log("found QMGR: " + qmgrName);
				
				// check if interceptor enabled for this queue manager.  
				// a line containing mqseinit is what matters.  
				boolean interceptorEnabled = false; 	
				
				// check local setting.
				runCommand(new String[] { MQINSTALLDIR + "\\bin\\amqmdain.exe", "reg", qmgrName, "-c", "display", "-s", "ApiExitLocal\\mqs", "-v", "*"  });
				// Any output line mentioning mqseinit marks the queue manager; both the mqs and
				// mqams sections are checked, and either one is enough.
				logResults(); 
				// runCommand has just replaced the vOutput field, but the enclosing loop still
				// walks the dspmq Vector because its for-each iterator was taken before the field
				// was reassigned.
				for ( String qmgrLocalRegLine: vOutput ) { 
					if (qmgrLocalRegLine.indexOf("mqseinit") != -1) {
						interceptorEnabled = true;
					}
				}
				
				// check local MQAMS setting.  
				runCommand(new String[] { MQINSTALLDIR + "\\bin\\amqmdain.exe", "reg", qmgrName, "-c", "display", "-s", "ApiExitLocal\\mqams", "-v", "*"  });
				logResults(); 
				for ( String qmgrMQAMSLocalRegLine: vOutput ) { 
					if (qmgrMQAMSLocalRegLine.indexOf("mqseinit") != -1) {
						interceptorEnabled = true;
					}
				}

				if (interceptorEnabled) {
					ccl.log("queue manager " + qmgrName + " has interceptor enabled");
					// Each match adds a newline and a dash before the name, so qm1 and qm2 give
					// "\n- qm1\n- qm2".
					qmgrsEnabled = qmgrsEnabled.concat("\n- ").concat(qmgrName);
				} else { 
					ccl.log("queue manager " + qmgrName + " does not have interceptor enabled");
				} 
			} else { 
				// line not in right format 
				ccl.log("***ERROR parsing dspmq line:");
				// Lines without the parentheses, such as blank lines, are logged and skipped
				// without stopping the loop.
				ccl.log(">>" + line);
				// carry on. 
			}
			
		}

		ccl.log("");
		if (qmgrsEnabled.equals("")) { 
			ccl.log("Server interceptor check returns false (no qmgrs enabled)");
			return false;
		} else {
			ccl.log("Server interceptor check returns true (some qmgrs are enabled)"); 
			return true;
		}
	}

	// Test to see if the wildcard exsts.  If it does, no sense checking any individual 
	// qmgrs.   
	boolean isWildcardServerInterceptorEnabled() {

		ccl.log("Check *WILDCARD SERVER* interceptor");

		// Queries the "*" target in place of a queue manager name for the ApiExitCommon mqs and
		// mqams sections; an mqseinit line in either one makes the result true.
		boolean wildcardEnabled = false; 

		// check ApiExitCommon setting.
		runCommand(new String[] { MQINSTALLDIR + "\\bin\\amqmdain.exe", "reg", "*", "-c", "display", "-s", "ApiExitCommon\\mqs", "-v", "*"  });
		logResults(); 
		for ( String wildcardRegLine: vOutput ) { 
			if (wildcardRegLine.indexOf("mqseinit") != -1) {
				wildcardEnabled = true;
			}
		}
		
		// check ApiExitCommon for MQAMS 
		runCommand(new String[] { MQINSTALLDIR + "\\bin\\amqmdain.exe", "reg", "*", "-c", "display", "-s", "ApiExitCommon\\mqams", "-v", "*"  });
		logResults(); 
		for ( String wildcardMQAMSRegLine: vOutput ) { 
			if (wildcardMQAMSRegLine.indexOf("mqseinit") != -1) {
				wildcardEnabled = true;
			}
		}

		if (wildcardEnabled) { 
			ccl.log("ApiExitCommon *ENABLED*.  All qmgrs are enabled");  
			return true; 
		} else { 
			ccl.log("ApiExitCommon not enabled.  Qmgrs may still be enabled locally.");			
			return false; 
		}
	}

	/**
	 * Runs the program with its arguments passed as separate array elements. It collects every
	 * line of standard output, then every line of standard error, before waiting for the process
	 * to exit.
	 */
	void runCommand(String[] commandArray) { 

		vOutput = new Vector<String>();
		vError = new Vector<String>();

		Process theProcess = null;         
        BufferedReader stdOut = null;
        BufferedReader stdErr = null;
      
        // log the command being run 
        String commandToRun = ""; 
        // The joined string, with its trailing space, only feeds the log; exec receives the
        // original array.
        for ( String commandElement: commandArray ) {
        	commandToRun = commandToRun.concat(commandElement).concat(" ");
        }
        ccl.log("command: " + commandToRun);
                
        try {
        	
        	theProcess = Runtime.getRuntime().exec(commandArray);  
        	stdOut = new BufferedReader(new InputStreamReader(theProcess.getInputStream()));
        	stdErr = new BufferedReader(new InputStreamReader(theProcess.getErrorStream()));
        	String outputLine = null;
        	
    		while ((outputLine = stdOut.readLine()) != null) {
    			vOutput.add(outputLine);
    		}
    		
    		while ((outputLine = stdErr.readLine()) != null) {
    			vError.add(outputLine);
    		}
    		theProcess.waitFor();
			
    	} catch (IOException | InterruptedException e) {
    		// On failure the error is logged, and vOutput and vError keep whatever lines were
    		// already read, possibly none, so callers simply see fewer lines.
    		ccl.log("Error " +e.toString());  
    	} finally {
    		try {
    			if (stdOut != null) stdOut.close();
    			if (stdErr != null) stdErr.close();
    			// The child's standard input is never written, and it is closed here along with
    			// the two readers.
    			if (theProcess != null) theProcess.getOutputStream().close();
    		} catch (IOException e) {
    			ccl.log("Error " +e.toString());
    		}
    	}
    }
	
	/**
	 * Copies the last command's output into the log, tagging standard output lines OUT: and
	 * standard error lines ERR:.
	 */
	void logResults() { 
		
		for (String str: vOutput) { 
			ccl.log("OUT: " + str);
		}
		
		for (String str: vError) { 
			ccl.log("ERR: " + str);
		}
		
	}
	
	// both files should be there
	private boolean filesMatch(File in,  File out) {
		
		// Lengths are compared first, so files of different sizes return false without being
		// opened.
		FileInputStream ins = null;
		FileInputStream outs = null;
		long inSize = 0;
		long outSize = 0;
		int inByte = 0;
		int outByte = 0;
		
		ccl.log("comparing " + in.toString() + " and " + out.toString()); 
		
		inSize = in.length();
		outSize = out.length();
		
		if (inSize != outSize) { 
			ccl.log("files are of different length");
			return false; 
		} else { 
			ccl.log("files are of same length");
		}
				
		try { 
			ins = new FileInputStream(in);
			outs = new FileInputStream(out);
		} catch (FileNotFoundException fnfe) { 
			ccl.log("***ERROR should never get here - on of the mqic files was not found");
			return false;
		}
		
		try {
		 // Both byte holders start at 0, so the loop runs at least once. Because the lengths are
		 // equal, both streams reach -1 on the same read: two 3-byte files compare three bytes,
		 // then both reads return -1, which match, and the loop ends.
		 while ((inByte != -1) && (outByte != -1)) { 
			 inByte = ins.read();
			 outByte = outs.read();

			 // The first mismatched byte closes both streams and returns false.
			 if (inByte != outByte) { 
				 ccl.log("files are not the same (byte compare fails)");
				 ins.close();
				 outs.close();
				 return false; 
			 }
		 }
		 ins.close();
		 outs.close();
		} catch (IOException ioe) { 
			ccl.log("***ERROR Exception thrown in file comparison");
		}
		
		return true; 
	}

}
