/*
 * Keeps the bundles in the OSGi framework in step with the .jar files in one directory. Each pass
 * of doDeploy lists the jars, works out which are new, gone or changed by comparing their
 * modification times with the stored ones, and then uninstalls the gone and changed ones. It then
 * installs and starts the new and changed ones, after copying their help pages into the docs
 * directory. The constructor runs one pass at once and then hands a runnable to the pool that
 * repeats the pass every ten seconds until close is called. Because doDeploy is synchronized,
 * passes never overlap on the shared maps and scratch sets.
 */
package eu.belbetra.proj.processordeployer;

import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.foundation.service.ThreadPool;

import gnu.trove.map.hash.THashMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleException;

public class Deployer {

  private final File dir;
  private final BundleContext context;
  private final DeployerRunnable deployerRunnable = new DeployerRunnable();
  private final JarFNameFilter filter = new JarFNameFilter();
  /**
   * Keyed by canonical jar path; both maps get and lose an entry together, only when install or
   * uninstall succeeds.
   */
  private final Map<String, Bundle> bundles = new THashMap<String, Bundle>();
  private final Map<String, Long> modifyDates = new THashMap<String, Long>();
  /**
   * Scratch sets refilled on every pass, so only one pass may run at a time.
   */
  private final Set<String> toDelete = new HashSet<String>();
  private final Set<String> toAdd = new HashSet<String>();
  private final Set<String> toCheck = new HashSet<String>();

  public Deployer(File dir, BundleContext context, ThreadPool pool) {
    this.dir = dir;
    this.context = context;
    doDeploy();
    pool.getRawPool().execute(deployerRunnable );
  }

  public synchronized void doDeploy() {

    File[] files = dir.listFiles(filter);

    // Cleaning deleted or modified jars
    toDelete.clear();
    // Every tracked jar starts as a removal candidate; jars still present are taken out below.
    toDelete.addAll(bundles.keySet());
    toAdd.clear();
    toCheck.clear();
    // A null listing, such as when the directory is missing, leaves all tracked jars in toDelete,
    // so all are uninstalled.
    if (files != null) {
      // Looking for deleted jars
      for (File file : files) {
        try {

          // Canonical paths make the same jar match its key across passes; a jar whose path fails
          // is skipped, so a tracked one gets uninstalled.
          String cPath = file.getCanonicalPath();

          if (toDelete.contains(cPath)) {
            toDelete.remove(cPath);
            toCheck.add(cPath);
          } else {
            toAdd.add(cPath);
          }

        } catch (IOException e1) {
          // Do nothing
        }
      }
    }

    // Detecting old jars for change
    for (String file : toCheck) {
      long dateOfThis = new File(file).lastModified();
      long dateOfThat = modifyDates.get(file).longValue();
      if (dateOfThis == dateOfThat) {
        // same
      } else {
        // A changed jar goes into both sets, and removal runs before adding, so it is uninstalled
        // and then installed fresh.
        toDelete.add(file);
        toAdd.add(file);
      }
    }

    // Removing jars
    for (String file : toDelete) {
      Bundle bundle = bundles.get(file);

      try {
        // If uninstall throws, the maps keep the entry, so the jar is tracked and retried on the
        // next pass.
        bundle.uninstall();
        bundles.remove(file);
        modifyDates.remove(file);
      } catch (BundleException e) {
        APQLog.error("Unable to remove bundle " + bundle.getSymbolicName(), e);
      }

    }

    // Adding new jars
    for (String file : toAdd) {

      try {
        String uFile = file.replace('\\', '/');
        try {
          extractHelp(uFile, System.getProperty("docs_location", "docs"));
        } catch (IOException e) {
          APQLog.error("In extracting help", e);
        }
        Bundle bundle = context.installBundle("file:///" + uFile);
        bundle.start();
        bundles.put(file, bundle);
        // The time is read after a successful start, so the next pass sees the jar as unchanged.
        modifyDates.put(file, new Long(new File(file).lastModified()));
      } catch (BundleException e) {
        APQLog.error("Unable to install or start bundle from file" + file, e);
      }
    }

  }

  // Copies the ProcessorHelp*.html entries of the jar into destDir
  private static void extractHelp(String jfile, String destDir) throws IOException {

    JarFile jar = new JarFile(jfile);
    Enumeration<JarEntry> e = jar.entries();
    // The trailing separator stops a sibling folder whose name starts with the same text from
    // passing the check below.
    String basePath = new File(destDir).getCanonicalPath() + File.separator;
    try {
      while (e.hasMoreElements()) {
        JarEntry file = e.nextElement();

        // Both tests must pass, e.g. ProcessorHelpMain.html is copied, while readme.html or
        // ProcessorHelp.txt are skipped.
        if (!file.getName().endsWith(".html") || !file.getName().startsWith("ProcessorHelp"))
          continue;

        File f = new File(destDir + File.separator + file.getName());
        // An entry whose resolved path leaves destDir, e.g. through .., is skipped.
        if (!f.getCanonicalPath().startsWith(basePath))
          continue;
        if (!f.getParentFile().isDirectory()) {
          f.getParentFile().mkdirs();
        }

        try (InputStream is = jar.getInputStream(file); // get the input stream
            FileOutputStream fos = new FileOutputStream(f)) {
          while (is.available() > 0) {
            fos.write(is.read());
          }
        }

      }
    } finally {
      if (jar != null)
        jar.close();
    }

  }

  public void close() {
    this.deployerRunnable.close();
  }

  private class DeployerRunnable implements Runnable {
    private volatile boolean terminated = false;

    public void run() {

      Thread.currentThread().setName("Processor Deployer Thread");

      while (true) {
        // The stop flag is checked only here, so after close the thread ends at the start of the
        // next loop, up to ten seconds later.
        if (terminated)
          return;
        try {
          // The finally block sleeps even when a pass throws, so the loop goes on; an interrupt
          // during the sleep ends it.
          doDeploy();
        } finally {
          try {
            Thread.sleep(10000);
          } catch (InterruptedException e) {
            return;
          }
        }
      }

    }

    public void close() {
      terminated = true;
    }

  }

  private class JarFNameFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
      return name.endsWith(".jar");
    }

  }
  
  public static void main(String[] args) throws IOException {
    extractHelp("O:\\workspace\\BuildEnvironment\\dist\\bundles\\BaseProcessors.jar", "O:\\workspace\\BuildEnvironment\\dist\\bundles");
  }

}
