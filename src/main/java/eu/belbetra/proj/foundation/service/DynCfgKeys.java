/*
 * Key strings for logging settings: level, stdout and file output, and log file base name.
 */
package eu.belbetra.proj.foundation.service;

public interface DynCfgKeys {

	String LOG_LEVEL                                   = "logging_level";
	String LOG_STDOUT = "logging_log_to_stdout";
	String LOG_FILE = "logging_log_to_file";
	String LOG_FILE_BASENAME = "logging_log_file_basename";



}
