/*
 * Keeps entities in two places: an H2 database with ENTITIES and DETAILS tables, and an in-memory
 * map from ID to Entity that answers presence and listing queries. Lookups by ID or type read only
 * the map, while the orphan, detail and batch methods query the database; writes commit to the
 * database first and change the map only after the commit succeeds. All database access goes
 * through one connection with auto-commit off, guarded by synchronizing on that connection, and
 * reuses prepared statements cached by slot index. The batch store and load move whole entities
 * with their property, config and attribute details in and out of the tables.
 */
package eu.belbetra.proj.storage.impl;

import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.storage.service.DetailType;
import eu.belbetra.proj.storage.service.Entity;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.storage.service.batch.BatchEntity;
import eu.belbetra.proj.storage.service.batch.BatchStorage;
import eu.belbetra.proj.storage.service.exceptions.EntityAlreadyPresentException;
import eu.belbetra.proj.storage.service.exceptions.StorageException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EntityStoreImpl implements EntityStore, BatchStorage {
    /**
     * The second %s receives URL_DEBUG or URL_NODEBUG; for example debug false gives a URL ending
     * in ;FILE_LOCK=NO.
     */
    private final static String URL_TEMPLATE = "jdbc:h2:%s;LOCK_MODE=0;UNDO_LOG=0;TRACE_LEVEL_FILE=0;CACHE_SIZE=4096;%s";
    private static final String URL_NODEBUG = "FILE_LOCK=NO";
    private static final String URL_DEBUG = "AUTO_SERVER=TRUE";
    /**
     * Each statement uses IF NOT EXISTS, so running them on every open leaves an existing database
     * unchanged. DETAILS rows reference ENTITIES by ID, which forces details to be deleted before,
     * and inserted after, their entity.
     */
    private final static String[] CREATION_SQLS = {
            "CREATE TABLE IF NOT EXISTS ENTITIES (ID varchar(64), TYPE char(16), PRIMARY KEY (ID))",
            "CREATE TABLE IF NOT EXISTS DETAILS (ID varchar(64), TYPE char(16), DETAIL_TYPE char(4), KEY varchar(32), VALUE varchar, PRIMARY KEY (ID, DETAIL_TYPE, KEY))",
            "ALTER TABLE DETAILS ADD CONSTRAINT IF NOT EXISTS FK_DETAILS FOREIGN KEY (ID) REFERENCES ENTITIES (ID)",
            "CREATE INDEX IF NOT EXISTS IDX_ENTITIES_1 ON ENTITIES (TYPE)",
            "CREATE INDEX IF NOT EXISTS IDX_DETAILS_1 ON DETAILS (ID, TYPE, DETAIL_TYPE)"
    };

    private final Map<String, Entity> map = new ConcurrentHashMap<>();
    private final Connection dbc;
    /**
     * Slot cache for getPreparedStatement; indexes 0 to 10 are used below, each holding one SQL
     * text.
     */
    private final PreparedStatement[] pss = new PreparedStatement[17];
    /**
     * Single shared plain statement for DDL, bulk deletes, the batch snapshot query and shutdown.
     */
    private final Statement statement;

    public EntityStoreImpl(String path, boolean debug) throws StorageException {
        try {
            Class.forName("org.h2.Driver");
        } catch (ClassNotFoundException e) {
            throw new StorageException("No driver found");
        }
        String url = String.format(URL_TEMPLATE, path, debug? URL_DEBUG : URL_NODEBUG);
        try {
            dbc = DriverManager.getConnection(url);
            // With auto-commit off every write path below must call commit or rollback itself.
            dbc.setAutoCommit(false);
            statement = dbc.createStatement();
        } catch (SQLException e) {
            throw new StorageException(e);
        }
        try {
            for(String sql : CREATION_SQLS) {
                getStatement().execute(sql);
            }
            commit(dbc);
        } catch (SQLException e) {
            // Rolls back the partial schema and releases the connection before failing, since the
            // caller never gets an object to close.
            rollback(dbc);
            close();
            throw new StorageException("Initializing db", e);
        }
    }

    //********************
    // EntityStore METHODS
    //********************

    @Override
    public List<String> getEntities(String storageType) {
        List<String> ret = new ArrayList<>();
        // Linear scan of the map; entities that exist only in the database are not listed.
        for(Entity ent : map.values()) {
            if(ent.getType().equals(storageType)) {
                ret.add(ent.getName());
            }
        }
        return ret;
    }

    @Override
    public List<String> getAllEntities() {
        // Copies the keys so callers can hold the list while the map keeps changing.
        return new ArrayList<String>(map.keySet());
    }

    private static final String SQL_GET_ENTS = "SELECT ID FROM ENTITIES WHERE TYPE = ?";

    @Override
    public List<String> getOrphanedEntities(String type) {
        List<String> ret = new ArrayList<>();
        synchronized (dbc) {
            try {
                PreparedStatement ps = getPreparedStatement(0, SQL_GET_ENTS);
                ps.setString(1, type);
                ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                    // An ID counts as orphaned when its row exists in ENTITIES but the map has no
                    // Entity under that ID.
                    if (!isIdPresent(rs.getString(1))) {
                        ret.add(rs.getString(1));
                    }
                }
            } catch (SQLException e) {
                throw new StorageException("Selecting entities by type", e);
            }
        }
        return ret;
    }

    @Override
    public boolean isIdPresent(String id) {
        return map.containsKey(id);
    }

    @Override
    public boolean isIdPresentWithType(String id, String storageType) {
        Entity es = map.get(id);
        return es != null && es.getType().equals(storageType);
    }

    private static final String SQL_GET_DETAILS = "SELECT VALUE " +
            " FROM DETAILS" +
            " WHERE TYPE = ?" +
            "   AND DETAIL_TYPE = ?" +
            "   AND KEY = ?" +
            " ORDER BY ID ASC";

    @Override
    public List<String> getDetailsValuesList(String entityType, DetailType detailType, String detailKey) {
        List<String> ret = new ArrayList<>();
        synchronized (dbc) {
            try {
                // Collects values across all entities of the given type for one detail key,
                // ordered by entity ID; an entity without that key contributes nothing.
                PreparedStatement ps = getPreparedStatement(1, SQL_GET_DETAILS);
                ps.setString(1, entityType);
                ps.setString(2, detailType.getCode());
                ps.setString(3, detailKey);
                ResultSet rs = ps.executeQuery();
                while(rs.next()) {
                    ret.add(rs.getString(1));
                }
            } catch (SQLException e) {
                throw new StorageException("Loading details", e);
            }
        }
        return ret;
    }

    private static final String SQL_INS_ENT = "INSERT INTO ENTITIES VALUES (?, ?)";

    /**
     * The duplicate check looks only at the map; with persist false the entity is added to the map
     * without any database row.
     */
    public synchronized void registerNewEntity(Entity ent, boolean persist) throws EntityAlreadyPresentException, StorageException {
        if(isIdPresent(ent.getName())) {
            throw new EntityAlreadyPresentException("Id: " + ent.getName() + " of type: " + ent.getType());
        }
        if(persist) {
            synchronized (dbc) {
                try {
                    PreparedStatement insertStatement = getPreparedStatement(2, SQL_INS_ENT);
                    insertStatement.setString(1, ent.getName());
                    insertStatement.setString(2, ent.getType());
                    insertStatement.execute();
                    commit(dbc);
                } catch (SQLException e) {
                    rollback(dbc);
                    throw new StorageException("Creating new Entity", e);
                }
            }
        }
        // Reached only after a successful commit or when persisting is skipped, so a failed insert
        // leaves the map unchanged.
        map.put(ent.getName(), ent);
    }

    @Override
    public Entity getEntity(String id) throws StorageException {
        return map.get(id);
    }

    private static final String SQL_GET_ORPHAN = "SELECT TYPE FROM ENTITIES WHERE ID = ?";
    // Returns null when no row has the ID.
    @Override
    public Entity getOrphanedEntity(String id) throws StorageException {
        String type = null;
        synchronized (dbc) {
            try {
                PreparedStatement ps = getPreparedStatement(3, SQL_GET_ORPHAN);
                ps.setString(1, id);
                ResultSet rs = ps.executeQuery();
                // No row means the ID is not stored, and the null return skips building an Entity.
                if (!rs.next()) {
                    return null;
                }
                type = rs.getString(1);
            } catch (SQLException e) {
                throw new StorageException("ID presence: ", e);
            }
        }
        try {
            // The built Entity is not put into the map, so isIdPresent stays false for its ID.
            return new Entity(id, type, this, false, false) {};
        } catch (NotProperlyConfiguredException e) {
            throw new StorageException("Orphaned entity " + id, e);
        }
    }

    private static final String SQL_DEL_ENT_1 = "DELETE FROM DETAILS WHERE ID = ?";
    private static final String SQL_DEL_ENT_2 = "DELETE FROM ENTITIES WHERE ID = ?";

    @Override
    public void removeEntity(String id) throws StorageException {
        synchronized (dbc) {
            try {
                // Details are deleted first because of the foreign key to ENTITIES; an unknown ID
                // deletes zero rows and still commits.
                PreparedStatement deleteDetails = getPreparedStatement(4, SQL_DEL_ENT_1);
                deleteDetails.setString(1, id);
                deleteDetails.execute();
                PreparedStatement deleteEntity = getPreparedStatement(5, SQL_DEL_ENT_2);
                deleteEntity.setString(1, id);
                deleteEntity.execute();
                commit(dbc);
                // The map changes only after the commit, so a failed delete leaves memory and
                // database in step.
                map.remove(id);
            } catch (SQLException e) {
                rollback(dbc);
                throw new StorageException("Removing entity ", e);
            }
        }
    }

    private static final String SQL_DEL_ALL_1 = "DELETE FROM DETAILS";
    private static final String SQL_DEL_ALL_2 = "DELETE FROM ENTITIES";

    @Override
    public void reset() throws StorageException {
        synchronized (dbc) {
            try {
                // Same order as removeEntity: details before entities, for the foreign key.
                getStatement().execute(SQL_DEL_ALL_1);
                getStatement().execute(SQL_DEL_ALL_2);
                commit(dbc);
                map.clear();
            } catch (SQLException e) {
                rollback(dbc);
                throw new StorageException("Resetting", e);
            }
        }
    }

    private static final String SQL_DEL_ENT_3 = "DELETE FROM DETAILS WHERE TYPE = ?";
    private static final String SQL_DEL_ENT_4 = "DELETE FROM ENTITIES WHERE TYPE = ?";
    @Override
    public void reset(String type) throws StorageException {
        synchronized (dbc) {
            try {
                PreparedStatement deleteDetails = getPreparedStatement(6, SQL_DEL_ENT_3);
                deleteDetails.setString(1, type);
                deleteDetails.execute();
                PreparedStatement deleteEntities = getPreparedStatement(7, SQL_DEL_ENT_4);
                deleteEntities.setString(1, type);
                deleteEntities.execute();
                commit(dbc);
                // Removing while iterating is allowed here because ConcurrentHashMap iterators are
                // weakly consistent.
                for (Entity ent : map.values()) {
                    if (type.equals(ent.getType())) {
                        map.remove(ent.getName());
                    }
                }
            } catch (SQLException e) {
                rollback(dbc);
                throw new StorageException("Resetting by type", e);
            }
        }
    }

    @Override
    public void close() {
        synchronized (dbc) {
            // Each cached statement is closed on its own; a failure is only logged so the
            // connection still gets closed.
            for (PreparedStatement ps : pss) {
                if (ps != null) {
                    try {
                        ps.close();
                        ps = null;
                    } catch (SQLException e) {
                        APQLog.error("In closing prepared statement", e);
                    }
                }
            }
            try {
                // Defragments only when the low three bits of the current time are zero, about one
                // close in eight: 1000 ms gives 1000 & 7 = 0 and runs SHUTDOWN DEFRAG, while 1001
                // gives 1 and skips it.
                if ((System.currentTimeMillis() & 0x07) == 0) {
                    statement.execute("SHUTDOWN DEFRAG");
                }
                statement.close();
            } catch (SQLException e) {
                APQLog.error("In closing statement", e);
            }
            try {
                dbc.close();
            } catch (SQLException e) {
                APQLog.error("In closing internal db connection", e);
            }
        }
    }

    /**
     *  commits to db
     * @param dbc
     * @throws SQLException
     */
    public static void commit(Connection dbc) throws SQLException {
        dbc.commit();
    }

    /**
     *  Does a rollback to db (exception caught)
     * @param dbc
     */
    public static void rollback(Connection dbc) {
        try {
            // Errors are swallowed so callers can rethrow the exception that caused the rollback.
            dbc.rollback();
        } catch (SQLException e1) {
            //ignore
        }
    }

    //********************
    // BatchStorage METHODS
    //********************

    @Override
    public BatchEntity[] load() {
        // A null set means no filtering, so every entity row is loaded.
        return load(null);
    }

    @Override
    public BatchEntity[] load(Set<String> validIdSet) {
        List<BatchEntity> ret = new ArrayList<>();
        synchronized (dbc) {
            try {
                // Entity rows come ordered by type then ID; for each one the same prepared
                // statement runs three times, once per detail type.
                ResultSet rs = getStatement().executeQuery(SQL_SNAP_ENTITIES);
                PreparedStatement ps = getPreparedStatement(8, SQL_SNAP_DETAILS);
                while(rs.next()) {
                    String id = rs.getString(1);
                    // IDs outside a non-null set are skipped before any detail query runs for
                    // them.
                    if(validIdSet != null && !validIdSet.contains(id)) {
                        continue;
                    }
                    String type = rs.getString(2);

                    BatchEntity be = new BatchEntity(id, type);
                    addDetail(be.getProps(), id, ps, DetailType.PROPERTY);
                    addDetail(be.getConfigs(), id, ps, DetailType.CONFIG);
                    addDetail(be.getAttribs(), id, ps, DetailType.ATTRIBUTE);
                    ret.add(be);
                }
            } catch (SQLException e) {
                throw new StorageException("loading batch", e);
            }
        }
        return ret.toArray(new BatchEntity[ret.size()]);
    }
    private static final String SQL_SNAP_ENTITIES = "SELECT ID, TYPE FROM ENTITIES ORDER BY TYPE, ID";
    private static final String SQL_SNAP_DETAILS = "SELECT KEY, VALUE FROM DETAILS WHERE ID = ? AND DETAIL_TYPE = ?";

    private static void addDetail(Map<String, String> ret, String id, PreparedStatement ps, DetailType dt) throws SQLException {
        // Rebinding ID and detail code lets one statement serve every entity and detail type in
        // turn; the result set is closed before the next call reuses the statement.
        ps.clearParameters();
        ps.setString(1, id);
        ps.setString(2, dt.getCode());
        ResultSet rs = ps.executeQuery();
        while(rs.next()) {
            ret.put(rs.getString(1), rs.getString(2));
        }
        rs.close();
    }

    private static final String SQL_INS_DETAILS = "INSERT INTO DETAILS VALUES (?, ?, ?, ?, ?)";
    @Override
    public void store(BatchEntity[] entities) {
        synchronized (dbc) {
            try {
                PreparedStatement insertEntities = getPreparedStatement(9, SQL_INS_ENT);
                PreparedStatement insertDetails = getPreparedStatement(10, SQL_INS_DETAILS);
                // Each entity adds one row to the entity batch and one row per detail entry to the
                // detail batch.
                for (BatchEntity ent : entities) {
                    insertEntities.clearParameters();
                    insertEntities.setString(1, ent.getId());
                    insertEntities.setString(2, ent.getType());
                    insertEntities.addBatch();
                    restoreDetails(insertDetails, ent.getId(), ent.getType(), ent.getProps(), DetailType.PROPERTY);
                    restoreDetails(insertDetails, ent.getId(), ent.getType(), ent.getConfigs(), DetailType.CONFIG);
                    restoreDetails(insertDetails, ent.getId(), ent.getType(), ent.getAttribs(), DetailType.ATTRIBUTE);
                }
                // Entity rows execute before detail rows so the foreign key finds its parent; a
                // duplicate ID or detail key fails the whole call and the rollback discards both
                // batches.
                insertEntities.executeBatch();
                insertDetails.executeBatch();
                commit(dbc);
            } catch (SQLException e) {
                rollback(dbc);
                throw new StorageException("Restoring situation", e);
            }
        }
    }

    /**
     * Bound values follow the DETAILS column order ID, TYPE, DETAIL_TYPE, KEY, VALUE; an empty map
     * adds no rows.
     */
    private void restoreDetails(PreparedStatement ps, String id, String type, Map<String, String> details, DetailType dt) throws SQLException {
        for(Map.Entry<String, String> detail : details.entrySet()) {
            ps.clearParameters();
            ps.setString(1, id);
            ps.setString(2, type);
            ps.setString(3, dt.getCode());
            ps.setString(4, detail.getKey());
            ps.setString(5, detail.getValue());
            ps.addBatch();
        }
    }

    //********************
    // Connection-related METHODS
    //********************

    public Connection getConnection() {
        // Methods here synchronize on this connection before using it.
        return dbc;
    }

    // Every Exception should be caught and rethrown
    public PreparedStatement getPreparedStatement(int id, String sql) throws SQLException {
        // A slot is prepared once, with the SQL of its first call; later calls return that
        // statement whatever sql is passed, so each index must stay tied to one query.
        if(pss[id] == null) {
            pss[id] = dbc.prepareStatement(sql);
        }
        // Clearing parameters keeps values bound by a previous use out of this one.
        pss[id].clearParameters();
        return pss[id];
    }

    public Statement getStatement() {
        // JDBC lets one Statement hold only one open ResultSet, so a new query on it closes the
        // previous result.
        return statement;
    }
}
