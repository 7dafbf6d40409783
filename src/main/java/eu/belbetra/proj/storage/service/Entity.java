/*
 * Base class for named, typed entities whose details are stored as key/value rows in a DETAILS
 * table, split by the code of a DetailType. The constructor checks the name and type, takes the
 * store's connection and can register the new entity with the store. Each detail method locks that
 * connection, gets a prepared statement from the store, binds the entity name, the detail code and
 * any key, and runs it. Writes commit on success and roll back before throwing StorageException;
 * reads do neither.
 */
package eu.belbetra.proj.storage.service;

import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.proj.storage.impl.EntityStoreImpl;
import eu.belbetra.proj.storage.service.exceptions.EntityAlreadyPresentException;
import eu.belbetra.proj.storage.service.exceptions.StorageException;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public abstract class Entity {
	private final String name;
	private final String type;
	private final EntityStoreImpl storageLayer;
	private final Connection dbc;
	
	private static final String SQL_PUT_DETAIL = "MERGE INTO DETAILS VALUES (?, ?, ?, ?, ?)";
	private static final String SQL_GET_DETAIL = "SELECT VALUE FROM DETAILS WHERE "
			+ "ID = ? AND DETAIL_TYPE = ? AND KEY = ?";
	private static final String SQL_GET_DETAILS = "SELECT KEY, VALUE FROM DETAILS WHERE ID = ? AND DETAIL_TYPE = ?";
	private static final String SQL_GET_DETAILS_2 = "SELECT KEY, VALUE FROM DETAILS WHERE ID = ? AND DETAIL_TYPE = ? AND KEY LIKE ?";
	private static final String SQL_REMOVE_DETAIL = "DELETE FROM DETAILS WHERE ID = ? AND DETAIL_TYPE = ? AND KEY = ?";
	private static final String SQL_CLEAR_DETAILS = "DELETE FROM DETAILS WHERE ID = ? AND DETAIL_TYPE = ?";
	
	
	/**
	 * A null name fails with NotProperlyConfiguredException. So does a null type or a type longer
	 * than 16 characters; a type of exactly 16 characters passes.
	 */
	protected Entity(String name, String type, EntityStore storageLayer, boolean register, boolean persist) 
			throws NotProperlyConfiguredException, EntityAlreadyPresentException {
		if (name == null) {
			throw new NotProperlyConfiguredException("The name of the new entity cannot be null");
		}
		if (type == null || type.length() > 16) {
			throw new NotProperlyConfiguredException("The type of the new entity must be less than 16 characters long");
		}
		// The store argument must be an EntityStoreImpl, or this cast throws ClassCastException.
		this.storageLayer = (EntityStoreImpl) storageLayer;
		// The connection is taken once and serves as the lock for every detail method below.
		dbc = this.storageLayer.getConnection();
		this.name = name;
		this.type = type;
		// Registration runs last, after name, type and connection are set. It hands over this
		// before any subclass constructor body has run, and persist is passed on unchanged.
		if (register) {
			this.storageLayer.registerNewEntity(this, persist);
		}
	}
	
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
	
	protected EntityStore getEntityStore() {
		return storageLayer;
	}
	
	public void putDetail(DetailType dtype, String key, String value) throws StorageException {
		// Locking the connection keeps the binding, execution and commit of one call from
		// interleaving with another call on any entity holding the same connection object.
		synchronized (dbc) {
			try {
				PreparedStatement ps = storageLayer.getPreparedStatement(11, 
						SQL_PUT_DETAIL);
				// MERGE has no column list, so values bind by table position: entity name, entity
				// type, detail code, key, value. MERGE inserts the row or updates a matching one.
				ps.setString(1, name);
				ps.setString(2, type);
				ps.setString(3, dtype.getCode());
				ps.setString(4, key);
				ps.setString(5, value);
				ps.execute();
				EntityStoreImpl.commit(dbc);
			} catch (SQLException e) {
				// The failed write is rolled back before its cause is wrapped, so no partial
				// transaction stays open on the shared connection.
				EntityStoreImpl.rollback(dbc);
				throw new StorageException("Put detail, " + dtype.getCode(), e);
			}
		}
	}
	
	public String getDetail(DetailType dtype, String key) throws StorageException {
		synchronized (dbc) {
			try {
				PreparedStatement ps = storageLayer.getPreparedStatement(12, 
						SQL_GET_DETAIL);
				// The lookup filters by entity name, detail code and key only; the entity type is
				// not part of the match.
				ps.setString(1, name);
				ps.setString(2, dtype.getCode());
				ps.setString(3, key);
				ResultSet rs = ps.executeQuery();
				// No matching row gives null; if several rows match, only the first is returned.
				if (!rs.next()) {
					return null;
				}
				return rs.getString(1);
			} catch (SQLException e) {
				throw new StorageException("Get detail, " + dtype.getCode(), e);
			}
		}
	}
	
	public TMap<String, String> getDetails(DetailType dtype) throws StorageException {
		// The map is built outside the lock. With no rows the empty map is returned, and a key
		// seen twice keeps the later row's value.
		TMap<String,String> ret = new THashMap<String, String>();
		synchronized (dbc) {
			try {
				PreparedStatement ps = storageLayer.getPreparedStatement(13, 
						SQL_GET_DETAILS);
				ps.setString(1, name);
				ps.setString(2, dtype.getCode());
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					ret.put(rs.getString(1), rs.getString(2));
				}
			} catch (SQLException e) {
				throw new StorageException("Get all details, " + dtype.getCode(), e);
			}
		}
		return ret;
	}
	
	public TMap<String, String> getDetails(DetailType dtype, String prefix) throws StorageException {
		// A null prefix becomes "null%". A \, % or _ inside the prefix is escaped, so it matches
		// only itself: "db." matches "db.url", and "a_b" does not match "axb".
		prefix = String.valueOf(prefix).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_") + '%';
		TMap<String,String> ret = new THashMap<String, String>();
		synchronized (dbc) {
			try {
				PreparedStatement ps = storageLayer.getPreparedStatement(14, 
						SQL_GET_DETAILS_2);
				ps.setString(1, name);
				ps.setString(2, dtype.getCode());
				// The escaped prefix already ends in %, so LIKE matches every key that starts with
				// it.
				ps.setString(3, prefix);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					ret.put(rs.getString(1), rs.getString(2));
				}
			} catch (SQLException e) {
				throw new StorageException("Get details by prefix, " + dtype.getCode(), e);
			}
		}
		return ret;
	}
	
	public void removeDetail(DetailType dtype, String key) throws StorageException {
		synchronized (dbc) {
			try {
				PreparedStatement ps = storageLayer.getPreparedStatement(15, 
						SQL_REMOVE_DETAIL);
				ps.setString(1, name);
				ps.setString(2, dtype.getCode());
				// Deleting a key that is not stored affects no rows and is not treated as an
				// error; the commit still runs.
				ps.setString(3, key);
				ps.execute();
				EntityStoreImpl.commit(dbc);
			} catch (SQLException e) {
				EntityStoreImpl.rollback(dbc);
				throw new StorageException("Remove detail, " + dtype.getCode(), e);
			}
		}
	}
	
	public void clearDetails(DetailType dtype) throws StorageException {
		synchronized (dbc) {
			try {
				PreparedStatement ps = storageLayer.getPreparedStatement(16, 
						SQL_CLEAR_DETAILS);
				ps.setString(1, name);
				ps.setString(2, dtype.getCode());
				// Removes every detail of this kind for this entity name in one statement, then
				// commits.
				ps.execute();
				EntityStoreImpl.commit(dbc);
			} catch (SQLException e) {
				EntityStoreImpl.rollback(dbc);
				throw new StorageException("Clear details, " + dtype.getCode(), e);
			}
		}
	}
}
