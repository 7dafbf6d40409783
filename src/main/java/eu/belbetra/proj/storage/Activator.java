/*
 * Starts the storage bundle: reads the storage directory and the external-connection flag from
 * system properties, makes sure the directory exists, opens one EntityStoreImpl on a database
 * inside it and registers that single instance under both EntityStore and BatchStorage. On stop
 * the same instance is closed, so stopBundle relies on startBundle having set storageService.
 */
package eu.belbetra.proj.storage;

import eu.belbetra.libs.commons.osgi.BaseActivator;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.storage.impl.EntityStoreImpl;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.storage.service.batch.BatchStorage;
import eu.belbetra.proj.storage.service.exceptions.StorageException;

import java.io.File;
import java.io.IOException;

import org.osgi.framework.BundleActivator;

public class Activator extends BaseActivator implements BundleActivator {
   private EntityStoreImpl storageService;

    @Override
    protected void startBundle() throws StorageException, IOException {
        APQLog.info("Starting service APQStorage...");

        // Start fails with StorageException when the property is absent, so no service gets
        // registered.
        String storageLocation = System.getProperty("storage_location");
        if(storageLocation == null) {
            APQLog.error("No storage path specified");
            throw new StorageException("No storage path specified");
        }
        storageLocation = storageLocation.trim();
        // The flag reaches EntityStoreImpl as its debug argument, which picks the H2 URL option.
        boolean acceptsExternalCon = GeneralUtils.s2b(System.getProperty("db_external_connections"));
        File dir = new File(storageLocation);
        if(dir == null || dir.isFile()) {
            APQLog.error("Invalid storage path: %s ", storageLocation);
            throw new StorageException("Invalid storage path " + storageLocation);
        }
        if(!dir.exists()) {
            // mkdir creates only the last directory level, so a missing parent directory makes it
            // fail and aborts start.
            if(!dir.mkdir()) {
                APQLog.error("Unable to create storage path: %s ", storageLocation);
                throw new StorageException("Unable to create storage path");
            }
        }
        // prepare the H2 handle
        File path = new File(dir, "belbetra_db.h2.db");
        File logicPath = new File(dir, "belbetra_db");
        // The existence test uses the name with the .h2.db suffix while the connection gets the
        // base name; the property is set before the store opens and creates its tables.
        if(!path.exists()) {
            System.setProperty("storage.is.new", "1");
        }
        storageService = new EntityStoreImpl(logicPath.getCanonicalPath(), acceptsExternalCon);

        registerService(EntityStore.class, storageService);
        registerService(BatchStorage.class, storageService);
        APQLog.info("Service started.");
    }

    @Override
    protected void stopBundle() throws StorageException {
        APQLog.info("Stopping service APQStorage...");
        storageService.close();
        APQLog.info("Service stopped.");
    }
}
