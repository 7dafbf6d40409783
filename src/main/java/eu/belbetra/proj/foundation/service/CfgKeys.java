/*
 * Key strings for static configuration: distribution name and version, TCP and HTTP ports,
 * install, log, storage and web locations, processor failure and queue-size settings, and database
 * external connections.
 */
package eu.belbetra.proj.foundation.service;

public interface CfgKeys {

	String DISTRO_NAME = "distro_name";
	String DISTRO_VERSION = "distro_version";
	
	String ABCLIBS_PORT              = "tcp_comm_port";
	String HTTP_SERVER_PORT = "http_comm_port";
	
	String PROC_INSTALL_LOCATION = "procs_location";
	String DOC_INSTALL_LOCATION  = "docs_location";
	
	String LOG_FILE_LOCATION                    = "logs_location";
	String STORAGE_LOCATION                     = "storage_location";
	String WEB_FILES_LOCATION                   = "web_location";

	String FAIL_ON_UNSUPPORTED_PROCS = "fail_on_unsupported_procs";
	String PROCESSOR_QUEUE_SIZE = "procs_queue_size";
	
	String DB_ALLOWS_EXT_CONNECTIONS = "db_external_connections";
	
	
}
