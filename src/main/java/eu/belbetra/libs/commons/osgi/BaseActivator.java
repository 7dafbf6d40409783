/*
 * Base for OSGi bundle activators: start stores the framework context and runs the subclass's
 * startBundle hook, printing the trace and exiting the JVM if it throws, while stop just calls
 * stopBundle. The stored context backs helpers that register and fetch services by interface name
 * and start or uninstall other bundles by symbolic name, so those helpers need start to have run
 * first.
 */
package eu.belbetra.libs.commons.osgi;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;
import org.osgi.framework.ServiceReference;

public abstract class BaseActivator implements BundleActivator {
	
	protected BundleContext context ;
	
	public final void start(BundleContext context) {
		this.context = context;
		try {
			startBundle();
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(-1);
		}
	}
	
	public final void stop ( BundleContext context ) throws Exception {
		stopBundle();
	}
	
	protected abstract void startBundle() throws Exception;
	
	protected abstract void stopBundle() throws Exception;
	
	public  BundleContext getBundleContext() {
		return context ;
	}
	
	protected <T> void registerService(Class<T> clas, T service) {
		context.registerService(clas.getName(), service, null);
	}
	
	@SuppressWarnings("unchecked")
	protected <T> T getService(Class<T> clas) {
		// The reference is null when no service is registered under that class name.
		ServiceReference ref = context.getServiceReference(clas.getName());
		if (ref == null)
			return null;
		else return (T) context.getService(ref);
	}
	
	protected void startOtherBundle(String id) throws BundleException {
		Bundle[] bundles = context.getBundles();
		for ( Bundle bundle : bundles ) {
			// Only the first match still in the INSTALLED state is started; matches in other
			// states are skipped.
			if (bundle.getSymbolicName().equals(id) && bundle.getState() == Bundle.INSTALLED) {
				bundle.start();
				return;
			}
		}
	}
	
	protected void uninstallOtherBundle(String id) throws BundleException {
		Bundle[] bundles = context.getBundles();
		for ( Bundle bundle : bundles ) {
			if (bundle.getSymbolicName().equals(id) && bundle.getState() != Bundle.UNINSTALLED) {
				bundle.uninstall();
				return;
			}
		}
	}
	

}
