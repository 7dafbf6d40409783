/*
 * Exposes the remote Flow service as plain Java methods, each sending one string-based call
 * through ABCStringClient. Every method goes through doCall, which puts the method name before the
 * string arguments and wraps failures in ABCLibException. Apart from auth and query, every call
 * sends the public SID field first as the session. This class only clears SID, in logOff and
 * shutdown. Maps travel as DictSerializer strings and are decoded here into maps, LogContents,
 * LogFile lists or ProcessorHelp. initialize stores a shared instance in the static field.
 */
package eu.belbetra.tools.flow.rpc;

import eu.belbetra.libs.abclibs.exceptions.ABCLibException;
import eu.belbetra.libs.abclibs.stringwrapper.client.ABCStringClient;
import eu.belbetra.libs.commons.util.containers.Obj;
import eu.belbetra.libs.commons.util.dictserialization.DictRowProcedure;
import eu.belbetra.libs.commons.util.dictserialization.DictSerializer;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.tools.flow.logreader.LogContents;
import eu.belbetra.tools.flow.logreader.LogFile;
import eu.belbetra.tools.flow.objects.definitions.ProcessorHelp;
import eu.belbetra.tools.flow.objects.entities.Entity;
import eu.belbetra.tools.flow.objects.entities.Label;
import eu.belbetra.tools.flow.objects.entities.Processor;

import gnu.trove.map.hash.THashMap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RPCFlowClient {

    /**
     * getLogFiles replies pair keys by suffix: file_<idx> holds a file name and size_<idx> its
     * size.
     */
    private static final String PREFIX_FILE = "file_";
    private static final String PREFIX_SIZE = "size_";
    private static final String SERVICE = "Flow";

    /**
     * Null until initialize runs; each later call replaces it.
     */
    public static RPCFlowClient instance = null;
    public String SID = null;

    private final ABCStringClient client;
    private final boolean compress;

    public static void initialize(final String host, final int port, final boolean compress) {
        instance = new RPCFlowClient(host, port, compress);
    }

    public RPCFlowClient(final String host, final int port, final boolean compress) {
        client = new ABCStringClient(host, port, SERVICE);
        this.compress = compress;
    }

    /**
     * For example, doCall("startProcessor", SID, "p1") sends ["startProcessor", SID, "p1"]. The
     * same compress flag is passed to both compress parameters of the call.
     */
    private String doCall(final String method, final String... params) throws ABCLibException {
        try {
            final String[] argz = new String[params.length + 1];
            argz[0] = method;
            if (params.length > 0) {
                System.arraycopy(params, 0, argz, 1, params.length);
            }
            return client.call(compress, compress, argz);
        } catch (final ABCLibException e) {
            throw e;
        } catch (final Exception e) {
            throw new ABCLibException(e.getMessage(), e);
        }
    }

    public String auth(final String qFlowVersion, final boolean force) throws ABCLibException {
        return doCall("auth", qFlowVersion, GeneralUtils.b2s(force));
    }

    public void logOff() throws ABCLibException {
        doCall("logOff", SID);
        // If the call throws, this line is skipped and SID keeps its value.
        SID = null;
    }

    public void shutdown() throws ABCLibException {
        doCall("shutdown", SID);
        SID = null;
    }

    public Map<String, String> getDescriptions() throws ABCLibException {
        return DictSerializer.toMap(doCall("getDescriptions", SID));
    }

    public void installProcessor(final Processor proc) throws ABCLibException {
        doCall("installProcessor", SID, proc.getSignature(), proc.getName());
    }

    public void startProcessor(final String name) throws ABCLibException {
        doCall("startProcessor", SID, name);
    }

    public void stopProcessor(final String name) throws ABCLibException {
        doCall("stopProcessor", SID, name);
    }

    public void reloadProcessor(final String name) throws ABCLibException {
        doCall("reloadProcessor", SID, name);
    }

    public void delEntity(final Entity ent) throws ABCLibException {
        doCall("delEntity", SID, ent.getType().typeId, ent.getName());
    }

    /**
     * No SID is sent here: the entity name is the first argument.
     */
    public String query(final String name, final String param) throws ABCLibException {
        return doCall("query", name, param);
    }

    public void setRoutingRule(final String procName, final String rule) throws ABCLibException {
        doCall("setRoutingRule", SID, procName, rule);
    }

    public void setConfigs(final String name, final Map<String, String> map) throws ABCLibException {
        doCall("setConfigs", SID, name, DictSerializer.toString(map));
    }

    public void resetAll() throws ABCLibException {
        doCall("resetAll", SID);
    }

    public void savePosition(final Entity ent) throws ABCLibException {
        doCall("savePosition", SID, ent.getName(), Integer.toString(ent.getPosition().x),
            Integer.toString(ent.getPosition().y));
    }

    public void savePositions(final Collection<Entity> ents) throws ABCLibException {
        final Map<String, String> map = new THashMap<>();
        for (final Entity ent : ents) {
            // Each value is "x:y", so position (10,-5) becomes "10:-5". Entities with the same
            // name overwrite each other's entry.
            map.put(ent.getName(), ent.getPosition().x + ":" + ent.getPosition().y);
        }
        doCall("savePositions", SID, DictSerializer.toString(map));
    }

    public void addAlias(final String from, final String to) throws ABCLibException {
        doCall("addAlias", SID, from, to);
    }

    public void delSubAlias(final String from, final String to) throws ABCLibException {
        doCall("delSubAlias", SID, from, to);
    }

    public void setComment(final String entName, final String comment) throws ABCLibException {
        doCall("setComment", SID, entName, comment);
    }

    public String getConfigurations() throws ABCLibException {
        return doCall("getConfigurations", SID);
    }

    public String getConfigSnippet(final Set<Entity> selection) throws ABCLibException {
        final Map<String, String> map = new THashMap<>();
        // Keys are entity_0, entity_1 and so on, in the set's iteration order.
        int i = 0;
        for (final Entity ent : selection) {
            map.put("entity_" + i++, ent.getName());
        }
        return doCall("getConfigSnippet", SID, DictSerializer.toString(map));
    }

    public String setConfigurations(final String cfg,
        final boolean ignoreUnavailableProcessors) throws ABCLibException {
        return doCall("setConfigurations", SID, cfg, GeneralUtils.b2s(ignoreUnavailableProcessors));
    }

    public String mergeConfigurations(final String cfg,
        final Map<String, String> substMap,
        final boolean ignoreUnavailableProcessors) throws ABCLibException {
        // A null substitution map is sent as an empty string so the argument count stays fixed.
        return doCall("mergeConfigurations", SID, cfg, substMap == null ? "" : DictSerializer.toString(substMap),
            GeneralUtils.b2s(ignoreUnavailableProcessors));
    }

    public String addLabel(final String text, final String decoType) throws ABCLibException {
        return doCall("addLabel", SID, text, decoType);
    }

    public void setLabelContents(final Label label) throws ABCLibException {
        doCall("setLabelContents", SID, label.getName(), label.getText());
    }

    public LogContents getLastLog(final String file, final int lastKbNum)
        throws ABCLibException, IOException {
        String log = doCall("getLastLog", SID, file, Integer.toString(lastKbNum));
        // The first character of the reply is a status flag. "E" means the rest is error text;
        // otherwise the flag is stripped and the first line removed, so "Xhead\nbody" yields
        // "body".
        if (log.startsWith("E")) {
            return LogContents.getError(log.substring(1));
        }
        log = log.substring(1);
        return LogContents.getLog(removeFirstLine(log));
    }

    public LogContents getLog(final String file, final long offset, final int kbNum)
        throws ABCLibException, IOException {
        String log = doCall("getLog", SID, file, Long.toString(offset), Integer.toString(kbNum));
        if (log.startsWith("E")) {
            return LogContents.getError(log.substring(1));
        }
        log = log.substring(1);
        // The first line is kept only when reading starts at offset 0. For a positive offset it is
        // dropped, as in getLastLog.
        if (offset > 0) {
            log = removeFirstLine(log);
        }
        return LogContents.getLog(log);
    }

    public List<LogFile> getLogFiles() throws ABCLibException {
        final Map<String, String> dict = DictSerializer.toMap(doCall("getLogFiles", SID));
        final List<LogFile> list = new ArrayList<>();
        for (final Map.Entry<String, String> entry : dict.entrySet()) {
            // Only file_ keys create entries, so orphan size_ keys are ignored. A missing size
            // passes null, and list order follows the map's iteration order.
            if (entry.getKey().startsWith(PREFIX_FILE)) {
                final String idx = entry.getKey().substring(PREFIX_FILE.length());
                final String size = dict.get(PREFIX_SIZE + idx);
                list.add(new LogFile(entry.getValue(), size));
            }
        }
        return list;
    }

    public String delLogFile(final String file) throws ABCLibException {
        return doCall("delLogFile", SID, file);
    }

    public Map<String, String> getStatistics(final String processorName)
        throws ABCLibException {
        return DictSerializer.toMap(doCall("getStatistics", SID, processorName));
    }

    public void resetStatistics(final String processorName) throws ABCLibException {
        doCall("resetStatistics", SID, processorName);
    }

    public void resetAllStatistics() throws ABCLibException {
        doCall("resetAllStatistics", SID);
    }

    public String checkSession() throws ABCLibException {
        return doCall("checkSession", SID);
    }

    /**
     * Cuts at the first newline and trims the rest, so "ab\n cd \n" gives "cd". Text with no
     * newline is returned whole, untrimmed.
     */
    private static String removeFirstLine(final String str) {
        final int pos = str.indexOf("\n");
        if(pos < 0) {
            return str;
        }
        return str.substring(pos).trim();
    }

    public ProcessorHelp loadHelp(final String signature) throws ABCLibException {
        final String dic = doCall("loadHelp", SID, signature);
        // A null reply gives the shared empty help instead of parsing.
        if(dic == null) {
            return ProcessorHelp.EMPTY_HELP;
        }
        // Mutable holders let the anonymous row procedure set results, since it may only capture
        // effectively final locals.
        final Obj<String> help = new Obj<>();
        final Obj<String> qhelp = new Obj<>();
        final Obj<Map<String, String>> cfg = new Obj<>();
        DictSerializer.forEachRow(dic, new DictRowProcedure() {
            @Override
            public boolean execute(final String k, final String v) {
                if("help".equals(k)) {
                    help.set(v);
                } else if("queryHelp".equals(k)) {
                    qhelp.set(v);
                } else if(k.startsWith("cfg-")) {
                    if(cfg.get() == null) {
                        cfg.set(new THashMap<String, String>());
                    }
                    cfg.get().put(k.substring(4), v);
                }
                return true;
            }
        });
        return new ProcessorHelp(help.get(), qhelp.get(), cfg.get());
    }
}
