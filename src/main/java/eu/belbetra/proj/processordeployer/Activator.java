/*
 * Starts the processor deployer when the bundle starts and stops it when the bundle stops. The
 * Deployer gets the bundle context, the ThreadPool service and the jar directory, which defaults
 * to modules/Processors unless the procs_location system property is set.
 */
package eu.belbetra.proj.processordeployer;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.foundation.service.ThreadPool;

import java.io.File;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {

  private Deployer deployer;

  @Override
  @SuppressWarnings("ucd")
  protected void startBundle() {
   
    APQLog.info("Starting service APQProcessorDeployer...");
    
    ThreadPool tpool = getService(ThreadPool.class);
    
    File dir = new File(System.getProperty("procs_location", "modules/Processors"));
    
    deployer = new Deployer(dir, getBundleContext(), tpool);

    APQLog.info("Service started.");
  }

  @Override
  @SuppressWarnings("ucd")
  protected void stopBundle() {

    APQLog.info("Stopping service APQProcessorDeployer...");

    // Only sets the background loop's stop flag; bundles installed so far are not uninstalled
    // here.
    deployer.close();

    APQLog.info("Service stopped.");
  }
}
