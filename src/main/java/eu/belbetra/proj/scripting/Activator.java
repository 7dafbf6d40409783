package eu.belbetra.proj.scripting;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.scripting.impl.ScriptingContextImpl;
import eu.belbetra.proj.scripting.service.APQScriptingContext;

import org.osgi.framework.BundleActivator;

//------------------------------------------------
public class Activator extends BaseActivator implements BundleActivator {
	
	private ScriptingContextImpl scriptingContext;

	//------------------------------------------------
	/* (non-Javadoc)
	 * @see eu.belbetra.libs.commons.osgi.BaseActivator#startBundle()
	 */
	
	@Override
	protected void startBundle() {
		APQLog.info("Starting service APQScripting...");
		try {
			// A failure to create or register the context is printed and thrown on, so the start
			// fails instead of going on without the service.
			scriptingContext = new ScriptingContextImpl();
			registerService(APQScriptingContext.class, scriptingContext);
		} catch (Throwable e) {
			e.printStackTrace();
			throw e;
		}
		APQLog.info("Service started.");
	}

	//------------------------------------------------
	/* (non-Javadoc)
	 * @see eu.belbetra.libs.commons.osgi.BaseActivator#stopBundle()
	 */
	
	@Override
	protected void stopBundle() {
		APQLog.info("Stopping service APQProcessorDeployer...");
		// Clearing this field is the only step taken here.
		scriptingContext = null;
		APQLog.info("Service stopped.");
	}

}
