/*
 * Formats each incoming message as text, writes it to standard output and/or appends it to a log
 * file, and then passes the original message on unchanged. Every setting is read into fields by
 * loadConfig, both at startup and on each reload. onMessage reads only those fields, so a
 * configuration change has no effect until reload runs. checkConfigurations checks the boolean
 * keys and the charset name ahead of time, so that loadConfig can call Charset.forName without
 * failing.
 */
package eu.belbetra.processors.base.logging;

import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.libs.commons.util.composer.Composer;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.Processor;
import eu.belbetra.proj.processorcontainer.service.ProcessorConfigStore;
import eu.belbetra.proj.processorcontainer.service.ProcessorContext;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDef;
import eu.belbetra.proj.processorcontainer.service.procattributes.CfgDefs;
import eu.belbetra.proj.processorcontainer.service.procattributes.NoQueriesAllowed;
import eu.belbetra.proj.processorcontainer.service.procattributes.ProcessorGroup;
import eu.belbetra.proj.processorcontainer.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@ProcessorGroup(value = "Logging")
@NoQueriesAllowed
@CfgDefs({
    @CfgDef(key = Logger.KEY_DAILY_ROLLING, mandatory = false, dynamic = false),
    @CfgDef(key = Logger.KEY_LOG_TO_STDOUT, mandatory = false, dynamic = false),
    @CfgDef(key = Logger.KEY_LOG_TO_FILE, mandatory = false, dynamic = false),
    @CfgDef(key = Logger.KEY_LOG_FILE_DIR, mandatory = false, dynamic = false),
    @CfgDef(key = Logger.KEY_LOG_FILE_BASENAME, mandatory = false, dynamic = false),
    @CfgDef(key = Logger.KEY_LOG_FORMAT, mandatory = false, dynamic = false),
    @CfgDef(key = Logger.KEY_CHARSET, mandatory = false, dynamic = false)
})
public class Logger implements Processor {

    protected static final String KEY_DAILY_ROLLING = "daily_rolling";
    protected static final String KEY_LOG_TO_STDOUT = "log_to_stdout";
    protected static final String KEY_LOG_TO_FILE = "log_to_file";
    protected static final String KEY_LOG_FILE_DIR = "log_file_dir";
    protected static final String KEY_LOG_FILE_BASENAME = "log_file_basename";
    protected static final String KEY_LOG_FORMAT = "log_format";
    protected static final String KEY_CHARSET = "log_file_charset";
    protected static final String FILE_SUFFIX = ".log";
    private static final boolean DEF_LOG_TO_STDOUT = true;
    private static final boolean DEF_LOG_TO_FILE = false;
    private static final boolean DEF_DAILY_ROLLING = false;
    // %m : message , %br : break line, %s : sender
    private static final String DEF_LOG_FORMAT = "Sender: %s%br%m%br";
    protected static final String DEF_LOG_DIR = "logs/";
    private static final String DEF_LOG_BASENAME = "APQ";

    // One shared formatter produces the date suffix for daily file names. SimpleDateFormat is not
    // thread-safe, so every use goes through getDateFormatted, which locks on this instance.
    private static final DateFormat DF_SUFFIX = new SimpleDateFormat("yyyyMMdd");

    private boolean dailyRolling = false;
    private boolean logtostdout = false;
    private boolean logtofile = false;
    private File logfiledir = null;
    private String logfilebasename = null;
    private Composer logformat = null;
    private Charset charset = null;

    private ProcessorContext context;

    public void startup(ProcessorContext context) {
        this.context = context;
        loadConfig();
    }

    public void reload() {
        loadConfig();
    }

    // Each call overwrites every setting. Keys that are missing fall back to the DEF_ constants,
    // so stdout logging is on and file logging is off by default.
    private void loadConfig() {
        ProcessorConfigStore configStore = context.getConfigStore();
        dailyRolling = configStore.getConfigAsBoolean(KEY_DAILY_ROLLING, DEF_DAILY_ROLLING);
        logtostdout = configStore.getConfigAsBoolean(KEY_LOG_TO_STDOUT, DEF_LOG_TO_STDOUT);
        logtofile = configStore.getConfigAsBoolean(KEY_LOG_TO_FILE, DEF_LOG_TO_FILE);

        // The directory and basename are read only when file logging is enabled. Otherwise they
        // are set to null, so onMessage must never build a file path unless logtofile is true.
        if (logtofile) {
            String tmplogfiledirstr = configStore.getConfig(KEY_LOG_FILE_DIR, DEF_LOG_DIR);
            logfiledir = new File(tmplogfiledirstr);
            logfilebasename = configStore.getConfig(KEY_LOG_FILE_BASENAME, DEF_LOG_BASENAME);
        } else {
            logfiledir = null;
            logfilebasename = null;
        }
        String charsetName = configStore.getConfig(KEY_CHARSET);
        // An unset charset falls back to the JVM default. A set but invalid name would throw here,
        // which checkConfigurations is meant to catch earlier.
        charset = (charsetName == null) ? Charset.defaultCharset() : Charset.forName(charsetName);
        logformat = Composer.compile(configStore.getConfig(KEY_LOG_FORMAT, DEF_LOG_FORMAT));
    }

    public void shutdown() {
        context = null;
        logfiledir = null;
        logfilebasename = null;
        logformat = null;
        charset = null;
    }

    // An IOException while writing the file propagates out of this method before sendMessage is
    // reached, so the message is then not forwarded.
    public void onMessage(Message message) throws IOException {
        String log = logformat.compose(message);
        if (logtostdout) {
            System.out.println(log);
        }
        if (logtofile) {
            String fn;
            if (dailyRolling) {
                // With the default basename, daily rolling gives a file name of "APQ_" plus eight
                // digits for year, month and day, then ".log", so each calendar day gets its own
                // file. Without rolling, the name is simply "APQ.log".
                fn = logfilebasename + "_" + getDateFormatted(new Date()) + FILE_SUFFIX;
            } else {
                fn = logfilebasename + FILE_SUFFIX;
            }
            File file = new File(logfiledir, fn);
            // The file is opened in append mode and closed again for every message. No handle is
            // kept between calls, so nothing needs to be closed at shutdown.
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                OutputStreamWriter osw = new OutputStreamWriter(fos, charset);
                try {
                    osw.write(log);
                    osw.write(System.lineSeparator());
                } finally {
                    try {
                        osw.close();
                    } catch (Exception e) {
                        APQLog.error("Error closing an output stream writer", e);
                    }
                }
            } finally {
                try {
                    fos.close();
                } catch (Exception e) {
                    APQLog.error("Error closing an output file stream", e);
                }
            }
        }
        // The original message object is forwarded, not the formatted text, so downstream
        // processors see the same input as this one.
        context.sendMessage(message);
    }

    protected static String getDateFormatted(Date d) {
        synchronized (DF_SUFFIX) {
            return DF_SUFFIX.format(d);
        }
    }

    // Always returns null; queries are disabled for this processor by its NoQueriesAllowed
    // annotation.
    public String onQuery(String request) {
        return null;
    }

    // Only the three boolean keys and the charset are checked here. The directory, basename and
    // format string are accepted as given.
    public void checkConfigurations(ProcessorConfigStore cfgStore) throws NotProperlyConfiguredException {
        Utils.checkConfigForBoolean(cfgStore, KEY_DAILY_ROLLING, false);
        Utils.checkConfigForBoolean(cfgStore, KEY_LOG_TO_STDOUT, false);
        Utils.checkConfigForBoolean(cfgStore, KEY_LOG_TO_FILE, false);
        try {
            String charsetName = cfgStore.getConfig(KEY_CHARSET);
            if (charsetName != null) {
                Charset.forName(charsetName);
            }
        } catch (IllegalCharsetNameException | UnsupportedCharsetException e) {
            throw new NotProperlyConfiguredException("Invalid charset code");
        }
    }

}
