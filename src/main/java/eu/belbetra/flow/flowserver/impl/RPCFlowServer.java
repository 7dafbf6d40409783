/*
 * Exposes the Flow administration commands as string-only calls: Service.answer maps a request's
 * first element to a public method of this class by name and passes the rest as String arguments.
 * A single session id, created by auth, guards the commands through checkSession, so a forced auth
 * by a second client ends the first client's session. The configuration, processor and decoration
 * services are fetched lazily through the activator in start(), which auth and query call. Replies
 * are plain strings, mostly DictBuilder rows, with the log reads prefixing D for data or E for an
 * error message.
 */
package eu.belbetra.flow.flowserver.impl;

import eu.belbetra.flow.flowserver.Activator;
import eu.belbetra.libs.abclibs.stringwrapper.server.ABCStringService;
import eu.belbetra.libs.commons.exception.AlreadyInstalledException;
import eu.belbetra.libs.commons.exception.EntityNotFoundException;
import eu.belbetra.libs.commons.exception.NotProperlyConfiguredException;
import eu.belbetra.libs.commons.util.containers.Int;
import eu.belbetra.libs.commons.util.dictserialization.DictBuilder;
import eu.belbetra.libs.commons.util.dictserialization.DictSerializer;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.proj.configmanager.service.ConfigurationManager;
import eu.belbetra.proj.decorationscontainer.service.Decoration;
import eu.belbetra.proj.decorationscontainer.service.DecorationContainer;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ConfigDef;
import eu.belbetra.proj.processorcontainer.service.ProcessorContainer;
import eu.belbetra.proj.processorcontainer.service.ProcessorHelp;
import eu.belbetra.proj.processorcontainer.service.Statistics;
import eu.belbetra.proj.storage.service.DetailType;
import eu.belbetra.proj.storage.service.Entity;
import eu.belbetra.proj.storage.service.EntityStore;

import gnu.trove.map.TMap;
import gnu.trove.procedure.TObjectObjectProcedure;
import gnu.trove.procedure.TObjectProcedure;
import gnu.trove.set.hash.THashSet;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class RPCFlowServer {
	/**
	 * Returned by auth instead of a session id: WRONG_VERSION on a version mismatch, DIRTY_SESSION
	 * when no session was issued.
	 */
	private static final String WRONG_VERSION = "1";
	private static final String DIRTY_SESSION = "0";
	private static final Random SEC_RND = new SecureRandom();
	private ConfigurationManager configurationManager;
	private ProcessorContainer processorContainer;
	private DecorationContainer decorationContainer;

	/**
	 * The one active session id, null when nobody is logged in; every checkSession compares
	 * against it.
	 */
	private String sid = null;
	private boolean started = false;

	private final Activator activator;
	private String qFlowVersion;

	private static final String POS_KEY = "position", COM_KEY = "comment";

	private final EntityStore persLayer;


	public RPCFlowServer(Activator activator, String qFlowVersion, EntityStore persLayer) {
		this.activator = activator;
		this.qFlowVersion = qFlowVersion;
		this.persLayer = persLayer;
	}

	/**
	 * Fetches the services; started stays false, so the fetch is retried on the next call, until
	 * both the configuration manager and the processor container are present. The decoration
	 * container may still be null once started is true.
	 */
	private void start() {
		if (!started) {
			configurationManager = activator.getCM();
			decorationContainer = activator.getDC();
			processorContainer = activator.getPM();

			started = configurationManager != null && processorContainer != null;
		}
	}

	/**
	 * With no active session every sid fails, including null.
	 */
	public void checkSession(String sid) {
		if (sid != null && sid.equals(this.sid))
			return;

		throw new RuntimeException("You have been kicked off by another user.");
	}

	/**
	 * Example: a matching version with no session returns a new random hex id; with a session
	 * open, only a true force replaces it, and the previous holder then fails checkSession;
	 * otherwise, or while the services are missing, it returns DIRTY_SESSION.
	 */
	public String auth(String qFlowVersion, String force) {
		start();
		if (!isVersionAcceptable(qFlowVersion))
			return WRONG_VERSION;
		if (started && (sid == null || GeneralUtils.s2b(force))) {
			sid = Long.toHexString(SEC_RND.nextLong());
			return sid;
		}
		return DIRTY_SESSION;
	}

	private boolean isVersionAcceptable(String flowVersion) {
		if (flowVersion != null && qFlowVersion != null) {
			return flowVersion.equals(qFlowVersion);
		}
		return false;
	}

	public void logOff(String sid) {
		checkSession(sid);
		this.sid = null;
	}

	public void shutdown(String sid) {
		checkSession(sid);
		configurationManager.shutdownSystem();
	}

	/**
	 * Emits a distro row when both parts are known, then for processor i the rows proc_i_signature
	 * and its flags, plus proc_i_cfg_n rows with mandatory and dynamic flags for each config
	 * definition; rows appended before a failure stay in the output.
	 */
	public String getDescriptions(String sid) {
		checkSession(sid);

		final DictBuilder db = new DictBuilder();

		String distroName = configurationManager.getDistroName();
		String distroVer = configurationManager.getDistroVersion();
		if (distroName != null && distroVer != null) {
			db.appendRow("distro", distroName + " v" + distroVer);
		}

		List<String> list = processorContainer.getAvailableProcessors();
		for (int i = 0; i < list.size(); i++) {
			try {
				final String proc = list.get(i);

				db.appendRow("proc_" + i + "_signature", proc);
				db.appendRow("proc_" + i + "_querable", GeneralUtils.b2s(processorContainer.isQuerable(proc)));
				db.appendRow("proc_" + i + "_outputOnly", GeneralUtils.b2s(processorContainer.isOutputOnly(proc)));
				db.appendRow("proc_" + i + "_noOut", GeneralUtils.b2s(processorContainer.isNoOutput(proc)));

				TMap<String, ConfigDef> configs = processorContainer.getConfigDefs(proc);
				// Mutable holders, since the anonymous procedure can only capture effectively
				// final locals.
				final Int cfgIndex = new Int(-1);
				final int procIndex = i;
				configs.forEachValue(new TObjectProcedure<ConfigDef>() {
					@Override
					public boolean execute(ConfigDef v) {
						String rowKey = "proc_" + procIndex + "_cfg_" + cfgIndex.increase();
						db.appendRow(rowKey, v.getKey());
						db.appendRow(rowKey + "_mandatory", GeneralUtils.b2s(v.isMandatory()));
						db.appendRow(rowKey + "_dynamic", GeneralUtils.b2s(v.canBeDynamic()));
						return true;
					}
				});

			} catch (Exception e) {
				// this avoids a failing for one bad proc to stop the whole
				// description process
				APQLog.error(e);
			}
		}

		return db.toString();
	}

	public String loadHelp(String sid, String signature) {
		try {
			checkSession(sid);
			ProcessorHelp help = processorContainer.getProcessorHelp(signature);
			// A null help is returned as is, so the client gets a null reply.
			if (help == null)
				return null;
			final DictBuilder db = new DictBuilder();
			db.appendRow("help", help.getHelp());
			db.appendRow("queryHelp", help.getQueryHelp());
			if (help.getCfgHelps() != null) help.getCfgHelps().forEachEntry(new TObjectObjectProcedure<String, String>() {
				public boolean execute(String k, String v) {
					db.appendRow("cfg-" + k, v);
					return true;
				}
			});
			return db.toString();
		} catch (RuntimeException ex) {
			throw ex;
		}
	}

	public void installProcessor(String sid, String signature, String name) throws ClassNotFoundException, AlreadyInstalledException, NotProperlyConfiguredException {
		try {
			checkSession(sid);
			processorContainer.installProcessor(signature, name);
		} catch (RuntimeException ex) {
			throw ex;
		}
	}

	public void reloadProcessor(String sid, String name) throws Exception {
		checkSession(sid);
		processorContainer.reloadProcessorConfiguration(name);
	}

	public void startProcessor(String sid, String name) throws Exception {
		checkSession(sid);
		processorContainer.startProcessor(name);
	}

	public void stopProcessor(String sid, String name) throws Exception {
		checkSession(sid);
		processorContainer.stopProcessor(name);
	}

	public void delEntity(String sid, String type, String name) throws EntityNotFoundException {
		checkSession(sid);
		// Only the first character of type matters: l removes a decoration, p a processor,
		// anything else does nothing; an empty type throws from charAt.
		switch (type.charAt(0)) {
			case 'l':
				decorationContainer.removeDecoration(name);
				return;
			case 'p':
				processorContainer.removeProcessor(name);
				return;
		}
	}

	public String query(String name, String param) throws Exception {
		// Calls start() itself so the processor container is fetched even if auth has not run.
		start();
		return processorContainer.query(name, param);
	}

	public void setRoutingRule(String sid, String name, String rule) throws UnsupportedOperationException, EntityNotFoundException, NotProperlyConfiguredException {
		checkSession(sid);
		processorContainer.setRoutingRule(name, rule);
	}

	/**
	 * Applies only the difference: keys missing from the received map are removed, unchanged ones
	 * are dropped from it, and what remains is added. Example: current {a=1, b=2} with received
	 * {a=1, c=3} removes b and adds only c.
	 */
	public void setConfigs(String sid, String name, String serMap) throws EntityNotFoundException {
		checkSession(sid);
		Map<String, String> received = DictSerializer.toMap(serMap);
		Map<String, String> current = processorContainer.getConfigs(name);

		for (String key : current.keySet()) {
			if (!received.containsKey(key)) {
				processorContainer.removeConfig(name, key);
			} else {
				String currentValue = current.get(key);
				String receivedValue = received.get(key);
				if (currentValue.equals(receivedValue))
					received.remove(key);
			}
		}

		for (Map.Entry<String, String> entry : received.entrySet()) {
			processorContainer.addConfig(name, entry.getKey(), entry.getValue());
		}
	}

	public void resetAll(String sid) throws IllegalStateException {
		checkSession(sid);
		configurationManager.resetAll();
	}

	//expects pairs of int'ish
	public void savePosition(String sid, String entName, String x, String y) throws IllegalStateException, EntityNotFoundException {
		checkSession(sid);
		// Stored as a single x:y text under the position attribute.
		putPosition(entName, x + ':' + y);
	}

	public void savePositions(String sid, String serMap) throws IllegalStateException, EntityNotFoundException {
		checkSession(sid);

		// Keys are entity names and values already formatted positions; a missing entity stops the
		// loop with the earlier positions already saved.
		Map<String, String> map = DictSerializer.toMap(serMap);
		for (Map.Entry<String, String> entry : map.entrySet()) {
			putPosition(entry.getKey(), entry.getValue());
		}
	}

	public void setComment(String sid, String entName, String comment) throws IllegalStateException, EntityNotFoundException {
		checkSession(sid);
		putComment(entName, comment);
	}

	public String getConfigurations(String sid) throws IOException {
		checkSession(sid);
		return configurationManager.getXMLConfiguration();
	}

	public String getConfigSnippet(String sid, String serMap) throws IOException {
		checkSession(sid);
		Map<String, String> map = DictSerializer.toMap(serMap);
		// Only the map values are used; keys are ignored and duplicate values collapse.
		Set<String> limit = new THashSet<String>(map.values());
		return configurationManager.getXMLConfigSnippet(limit);
	}

	public String setConfigurations(String sid, String cfg, String ignoreUnavailableProcessors) throws IOException {
		checkSession(sid);
		configurationManager.applyXMLConfiguration(cfg, GeneralUtils.s2b(ignoreUnavailableProcessors));
		// Replies with the full configuration as it stands after the change.
		return getConfigurations(sid);
	}

	public String mergeConfigurations(String sid, String cfg, String substMap, String ignoreUnavailableProcessors) throws IOException {
		checkSession(sid);
		configurationManager.mergeXMLSnippet(cfg, DictSerializer.toMap(substMap), GeneralUtils.s2b(ignoreUnavailableProcessors));
		return getConfigurations(sid);
	}

	public String addLabel(String sid, String text, String decoType) throws IllegalStateException {
		checkSession(sid);
		// The returned id is what setLabelContents later takes.
		Decoration decoration = decorationContainer.newDecoration(decoType);
		decoration.setContent(text);
		return decoration.getId();
	}

	public void setLabelContents(String sid, String id, String text) {
		checkSession(sid);
		Decoration decoration = decorationContainer.getDecoration(id);
		decoration.setContent(text);
	}

	/**
	 * Both helpers write an ATTRIBUTE detail on the stored entity, under POS_KEY or COM_KEY, and
	 * throw EntityNotFoundException for an unknown name.
	 */
	private void putPosition(String key, String val) throws EntityNotFoundException {
		Entity ent = persLayer.getEntity(key);
		if (ent == null)
			throw new EntityNotFoundException();
		ent.putDetail(DetailType.ATTRIBUTE, POS_KEY, val);
	}

	private void putComment(String key, String val) throws EntityNotFoundException {
		Entity ent = persLayer.getEntity(key);
		if (ent == null)
			throw new EntityNotFoundException();
		ent.putDetail(DetailType.ATTRIBUTE, COM_KEY, val);
	}

	/**
	 * One megabyte, the largest reply the log reads hand back.
	 */
	private static final int MAX_LOG_DIM = 1024 * 1024;
	
	/**
	 * Sizes are in kilobytes: "2" asks for the last 2048 bytes, while "2000" gives 2048000, above
	 * MAX_LOG_DIM, and is refused before reading. Parse and read failures become an E reply with
	 * the exception message.
	 */
	public String getLastLog(String sid, String file, String lastKbNum) {
		checkSession(sid);
		try {
			int len = Integer.parseInt(lastKbNum) * 1024;
			if (len > MAX_LOG_DIM) return "EToo many data";
			return "D"+activator.getLR().getLog(file, len);
		} catch (Exception e) {
			return "E"+e.getMessage();
		} 
	}

	public String getLog(String sid, String file, String offset, String kbNum) {
		checkSession(sid);
		try {
			// Offset and length are both in kilobytes; here the limit is checked on the text
			// length after the read.
			long off = Long.parseLong(offset) * 1024l;
			int len = Integer.parseInt(kbNum) * 1024;
			String log = activator.getLR().getLog(file, off, len);
			if (log.length() > MAX_LOG_DIM) return "EToo many data";
			return "D"+log;
		} catch (Exception e) {
			return "E"+e.getMessage();
		} 
	}

	public String getLogFiles(String sid) {
		checkSession(sid);
		TMap<String, String> logs = activator.getLR().getLogFiles();
		final DictBuilder db = new DictBuilder();
		final Int i = new Int(0);
		// Order follows hash map iteration, so the numbering is not sorted by name; file_n and
		// size_n with the same n describe one file.
		logs.forEachEntry(new TObjectObjectProcedure<String, String>() {
			public boolean execute(String k, String v) {
				db.appendRow("file_" + i, k);
				db.appendRow("size_" + i, v);
				i.increase();
				return true;
			}
		});

		return db.toString();
	}

	public String delLogFile(String sid, String file) {
		checkSession(sid);
		activator.getLR().delLogFile(file);
		return "File deleted.";
	}

	/**
	 * Dispatcher handed to the registrar; it shares this server's session and services.
	 */
	public class Service extends ABCStringService {

		public String answer(String... request) throws Exception {
			String methodName = request[0];
			// Every argument is typed as String, so only a public method with that many String
			// parameters can be found; otherwise getMethod throws NoSuchMethodException.
			int argNum = request.length -1;
			Class<?>[] argsType = new Class[argNum];
			Arrays.fill(argsType, String.class);
			String[] args = new String[argNum];
			System.arraycopy(request, 1, args, 0, argNum);
			// only the public methods are the service's calls; the private helpers skip the session check
			Method method = RPCFlowServer.class.getMethod(methodName, argsType);
			try {
				// Methods declared void yield null from invoke, so their reply is null.
				return (String) method.invoke(RPCFlowServer.this, (Object[]) args);
			} catch (InvocationTargetException e) {
				// Unwraps the method's own failure so callers see the original Error or exception
				// instead of the reflective wrapper.
				if (e.getCause() instanceof Error) throw (Error) e.getCause();
				throw (Exception) e.getCause();
			}
		}
	}

	public Service getService() {
		return new Service();
	}


	/**
	 * Flags are looked up by the processor's signature, statistics by its name. Each section
	 * writes 1 followed by its values, or just 0: message processing unless output only, querying
	 * when querable, produced messages unless no output; error counts are always written.
	 */
	public String getStatistics(String sid, String processorName) throws EntityNotFoundException {
		checkSession(sid);
		Statistics stats = processorContainer.getStatistics(processorName);
		String sign = processorContainer.getProcessorSignature(processorName);
		boolean outOnly = processorContainer.isOutputOnly(sign);
		boolean querable = processorContainer.isQuerable(sign);
		boolean noOut = processorContainer.isNoOutput(sign);
		DictBuilder db = new DictBuilder();
		db.appendRow("proc_started", GeneralUtils.b2s(processorContainer.isProcessorStarted(processorName)));
		
		db.appendRow("proc_startedAt", ""+stats.getLastStart());
		db.appendRow("proc_stoppedAt", ""+stats.getLastStop());
		db.appendRow("proc_resetAt", ""+stats.getLastReset());
		if (!outOnly) {
			db.appendRow("msgProcessing", "1");
			db.appendRow("msgProcessing_queue", ""+stats.getMessageQueue());
			db.appendRow("msgProcessing_processed", ""+stats.getMessages());
			db.appendRow("msgProcessing_totTimeElapsed", ""+stats.getTotMsgElabTime());
			db.appendRow("msgProcessing_lastProcessedAt", ""+stats.getLastMsgProcessedAt());
			db.appendRow("msgProcessing_lastProcessedFor", ""+stats.getLastMessageDuration());
			db.appendRow("msgProcessing_busy", GeneralUtils.b2s(stats.isBusy()));
		} else
			db.appendRow("msgProcessing", "0");
		
		if (querable) {
			db.appendRow("querying", "1");
			db.appendRow("querying_processed", ""+stats.getQueries());
			db.appendRow("querying_totTimeElapsed", ""+stats.getTotQryElabTime());
			db.appendRow("querying_lastProcessedAt", ""+stats.getLastQryProcessedAt());
			db.appendRow("querying_lastProcessedFor", ""+stats.getLastQueryDuration());
			db.appendRow("querying_busy", GeneralUtils.b2s(stats.isBusyQuerying()));
		} else
			db.appendRow("querying", "0");
		
		if(!noOut) {
			db.appendRow("msgProduced", "1");
			db.appendRow("msgProduced_number", ""+stats.getMessagesSent());
			db.appendRow("msgProduced_lastAt", ""+stats.getLastMessageSentAt());
		} else
			db.appendRow("msgProduced", "0");
		
		db.appendRow("errProduced_number", ""+stats.getErrorsSent());
		db.appendRow("errProduced_lastAt", ""+stats.getLastErrorSentAt());
		
		return db.toString();
	}
	
	public void resetStatistics(String sid, String processorName)  throws EntityNotFoundException {
		checkSession(sid);
		processorContainer.resetStatistics(processorName);
	}
	
	public void resetAllStatistics(String sid) {
		checkSession(sid);
		processorContainer.resetAllStatistics();
	}	
}
