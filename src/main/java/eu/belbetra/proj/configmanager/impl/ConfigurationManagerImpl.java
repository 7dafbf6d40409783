/*
 * Moves the server configuration in and out as XML whose root carries a mac checksum attribute.
 * Import checks the mac, parses entities with compiled XPaths into BatchEntity objects sorted by
 * id, and checks processor signatures unless told not to. It then writes them through BatchStorage
 * and calls restoreAll, which has each configurable container restoreState and broadcasts an event
 * message. applyXMLConfiguration first wipes everything with resetAll; mergeXMLSnippet instead
 * renames ids and adds to what is stored. Export loads entities, writes items with keys sorted,
 * and appends the checksum of the resulting text as the mac.
 */
package eu.belbetra.proj.configmanager.impl;

import eu.belbetra.libs.commons.basics.ConfigurableContainer;
import eu.belbetra.libs.commons.basics.Message;
import eu.belbetra.libs.commons.util.misc.GeneralUtils;
import eu.belbetra.libs.commons.util.xml.XMLBuilder;
import eu.belbetra.libs.commons.util.xml.XMLUtils;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPath;
import eu.belbetra.libs.commons.util.xml.lwxpath.XPaths;
import eu.belbetra.proj.configmanager.service.ConfigurationManager;
import eu.belbetra.proj.decorationscontainer.service.DecorationContainer;
import eu.belbetra.proj.foundation.service.APQLog;
import eu.belbetra.proj.processorcontainer.service.ProcessorContainer;
import eu.belbetra.proj.storage.service.DetailType;
import eu.belbetra.proj.storage.service.EntityStore;
import eu.belbetra.proj.storage.service.batch.BatchEntity;
import eu.belbetra.proj.storage.service.batch.BatchStorage;
import eu.belbetra.proj.storage.service.exceptions.EntityNotPresentException;
import eu.belbetra.proj.transport.service.QueueConfigException;
import eu.belbetra.proj.transport.service.Transport;

import gnu.trove.map.hash.THashMap;
import gnu.trove.set.hash.THashSet;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class ConfigurationManagerImpl implements ConfigurationManager {

	private final Runnable stopper;
	
	/**
	 * Array order, decorations before processors, fixes the order of resetAll and restoreAll.
	 */
	private final ConfigurableContainer[] configurableContainers;
	private final String distroName;
	private final String distroVersion;

	private final Transport transport;
	
	private final EntityStore storage;
	private final BatchStorage serializer;
	private final ProcessorContainer processorContainer;
	
	public ConfigurationManagerImpl(
			Runnable stopper,
			String distroName,
			String distroVersion,
			Transport transport,
			EntityStore storage,
			BatchStorage serializer,
			ProcessorContainer processorContainer,
			DecorationContainer decorationContainer) {
		
		this.stopper = stopper;
		this.distroName = distroName;
		this.distroVersion = distroVersion;
		this.transport = transport;
		this.storage = storage;
		this.serializer = serializer;
		this.processorContainer = processorContainer;
		
		this.configurableContainers = new ConfigurableContainer[]{decorationContainer, processorContainer};
	}

	private static XPath XP_MAC = XPath.compile("/configuration/@mac");

	@Override
	public void applyXMLConfiguration(String xmlConfig, boolean ignoreUnavailableProcessors) throws IOException {
		xmlConfig = xmlConfig.trim();

		// Verifying and checking signatures before resetAll means a bad file throws while the
		// current configuration is still intact.
		if (!verifyMAC(xmlConfig)) {
			throw new IOException("Checksum verification failed.");
		}

		final BatchEntity[] be = toBatchEntities(xmlConfig);
		if (!ignoreUnavailableProcessors) {
			checkSignaturesAvailability(be);
		}

		resetAll();
		serializer.store(be);
		// true skips the signature check here, since it either already ran above or was waived by
		// the caller.
		restoreAll(true/*turn off fail rule*/, "restored");

		APQLog.info("Server configuration has been loaded.");
	}
	
	@Override
	public void mergeXMLSnippet(final String xmlConfig, final Map<String, String> renameMap, boolean ignoreUnavailableProcessors) throws IOException {
		String xmlConfigUpdatable = xmlConfig.trim();

		if (!verifyMAC(xmlConfigUpdatable)) {
			throw new IOException("Checksum verification failed.");
		}

		final BatchEntity[] be = toBatchEntities(xmlConfigUpdatable);
		if (!ignoreUnavailableProcessors) {
			checkSignaturesAvailability(be);
		}
		
		normalizeForMerge(be, renameMap);
		
		serializer.store(be);
		restoreAll(true/*turn off fail rule*/, null);

		APQLog.info("A configuration has been merged.");
	}

	private static boolean verifyMAC(String xmlConfig) {
		//validate checksum
		final String csum = XP_MAC.getFirstValue(xmlConfig);

		if (csum == null) {
			return false;
		}

		// Only the form with one leading space and double quotes is removed; any other spelling of
		// the attribute stays in the hashed text. The checksum is then recomputed over the rest.
		xmlConfig = xmlConfig.replace(
				" mac=\"" + csum + "\"",
				""
		);

		final String csum2 = calcChecksumNoWhiteSpace(xmlConfig);

		if (!csum2.equals(csum)) {
			return false;
		}

		return true;
	}


	private static final XPath XP_ENTITIES = XPath.compile("/configuration/entity");
	private static final XPaths XP_ENTITY = XPaths.compile(new String[]{
		"/entity/@id",
		"/entity/@type",
	});
	private static final XPaths XP_ENTITY_DETAILS = XPaths.compile(new String[]{
		"/entity/props/item",
		"/entity/configs/item",
		"/entity/attribs/item",
	});
	private static final XPaths XP_ITEM = XPaths.compile(new String[]{
		"/item/@key",
		"/item"
	});


	/**
	 * Entities sharing an id are folded into one BatchEntity. It keeps the first type seen, and
	 * later items overwrite same-named keys. The result is sorted by String.compareTo on id: ids
	 * b, a, b give two entities, a then b.
	 */
	private static BatchEntity[] toBatchEntities(final String xmlConfig) {

		final THashMap<String, BatchEntity> map = new THashMap<String, BatchEntity>();

		final List<String> entities = XP_ENTITIES.getSubnodes(xmlConfig);
		for (String entXml : entities) {
			final String[] entity = XP_ENTITY.getFirstValues(entXml);
			if (!map.containsKey(entity[0])) {
				map.put(entity[0], new BatchEntity(
						entity[0],
						entity[1]
				));
			}
			BatchEntity be = map.get(entity[0]);
			List<String>[] details = XP_ENTITY_DETAILS.getSubnodes(entXml);

			// details is indexed in XP_ENTITY_DETAILS order: props, configs, attribs.
			parseDetails(be.getProps(), details[0]);
			parseDetails(be.getConfigs(), details[1]);
			parseDetails(be.getAttribs(), details[2]);

		}

		final BatchEntity[] ret = map.values().toArray(new BatchEntity[map.size()]);
		Arrays.sort(ret, new Comparator<BatchEntity> () {
			public int compare(BatchEntity o1, BatchEntity o2) {
				return o1.getId().compareTo(o2.getId());
			}
		});
		return ret;
	}

	private static void parseDetails(final Map<String, String> map, final List<String>  details) {
		for (String detail : details) {
			String[] item = XP_ITEM.getFirstValues(detail);
			// item[0] is the key attribute and item[1] the element text; a repeated key keeps the
			// last value.
			map.put(item[0], item[1]);
		}
	}

	private void checkSignaturesAvailability(BatchEntity[] bes) throws EntityNotPresentException {
		final List<String> signatures = new ArrayList<String>();
		for (BatchEntity be : bes) {
			if ("Processor".equals(be.getType())) {
				// A Processor with no signature prop adds null, which is never among the available
				// processors and is reported as missing.
				signatures.add(be.getProps().get("signature"));
			}
		}
		checkSignaturesAvailability(signatures);
	}

	private void checkSignaturesAvailability(List<String> signatures) throws EntityNotPresentException {
		final THashSet<String> set = new THashSet<String>(processorContainer.getAvailableProcessors());
		final List<String> missing = new ArrayList<String>();
		for (String signature : signatures) {
			if (!set.contains(signature)) {
				missing.add(signature);
			}
		}

		if (!missing.isEmpty()) {
			StringBuilder sb = new StringBuilder("Some of the processors are not available:\r\n\r\n");

			GeneralUtils.addListToStringBuilder(sb, missing, "\r\n");

			sb.append("\r\n");

			// restoreAll calls this without a throws clause, so this exception is unchecked and
			// escapes all callers unwrapped.
			throw new EntityNotPresentException(sb.toString());
		}

	}
	

	private static void normalizeForMerge(BatchEntity[] bes, Map<String, String> renameMap) {
		for (BatchEntity be : bes) {
			if ("Decoration".equals(be.getType())) {
				// Decorations always get a fresh random id, so merging never overwrites an
				// existing decoration. Other entities are renamed only when renameMap lists their
				// id.
				be.setId(getNewID());
			} else if (renameMap.containsKey(be.getId())) {
				be.setId(renameMap.get(be.getId()));
			}
			
			if ("Processor".equals(be.getType())) {
				// Merged processors are stored as not started, and their routing rules are
				// rewritten to use the renamed ids.
				be.getProps().put("started", "0");

				String routingRule = be.getProps().get("routing.rule");
				routingRule = normalizeRoutingRule(routingRule, renameMap);
				be.getProps().put("routing.rule", routingRule);
			}
			
		}
	}
	
	private static String normalizeRoutingRule(String routingRule, Map<String, String> renameMap) {
		for (String old : renameMap.keySet()) {
			// Only whole element text is replaced: with p1 mapped to p2, "<to>p1</to>" becomes
			// "<to>p2</to>", while "p10" is left alone.
			routingRule = routingRule.replace(">" + old + "<", ">" + renameMap.get(old) + "<");
		}

		return routingRule;
	}

	private static final Random RND = new Random();

	private static String getNewID() {
		// 'G' plus an unpadded hex long, e.g. -1 gives "Gffffffffffffffff".
		return 'G' + Long.toHexString(RND.nextLong());
	}

	@Override
	public String getXMLConfiguration() {
		// Passes null as the limit to serializer.load.
		return getXMLConfigSnippet(null);
	}
	@Override
	public String getXMLConfigSnippet(Set<String> limit) {
		XMLBuilder xml = new XMLBuilder("configuration", true);

		final BatchEntity[] bes = serializer.load(limit);
		for (BatchEntity be : bes) {
			xml.writeElement("entity").writeAttribute("type", be.getType()).writeAttribute("id", be.getId());
			addDetail(be.getProps(), xml, "props");
			addDetail(be.getConfigs(), xml, "configs");
			addDetail(be.getAttribs(), xml, "attribs");

			xml.endElement();
		}
		String baseXml = xml.toString().trim();

		// The checksum covers the text before the mac attribute exists, which is the form
		// verifyMAC rebuilds by cutting the attribute out.
		final String csum = calcChecksumNoWhiteSpace(baseXml);

		baseXml = XMLUtils.addAttributeToRoot(baseXml, "mac", csum);

		return baseXml;
	}

	private static void addDetail(Map<String, String> map, XMLBuilder xml, String section) {
		xml.writeElement(section);

		List<String> keyz = new ArrayList<String>(map.keySet());
		// Sorting keys makes the output, and so its checksum, independent of map iteration order.
		Collections.sort(keyz);
		for  (String k : keyz) {
			xml.writeElement("item").writeAttribute("key", k).writeText(map.get(k)).endElement();
		}

		xml.endElement();
	}

	private static final byte[] SECRET = {0, 0};

	private static String calcChecksumNoWhiteSpace(String input) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");

			// SECRET is fed to the digest before the text, so the result depends on both.
			md.update(SECRET);

			// whitespace is ignored when computing the checksum
			char[] chars = input.toCharArray();
			StringBuilder trimmed = new StringBuilder();
			for (char c : chars) {
				if (c != ' '
					&& c != '\r' && c != '\n' && c != '\t'
				) {
					trimmed.append(c);
				}
			}
			// getBytes uses the platform default charset. The first eight digest bytes are
			// combined into one long and printed in hex.
			byte[] md5 = md.digest(trimmed.toString().getBytes());
			long ret = md5[0]
					+ ((long)md5[1]<<8)
					+ ((long)md5[2]<<16)
					+ ((long)md5[3]<<24)
					+ ((long)md5[4]<<32)
					+ ((long)md5[5]<<40)
					+ ((long)md5[6]<<48)
					+ ((long)md5[7]<<56);

			return Long.toHexString(ret);
		} catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable every checksum is "0".
			return "0";
		}
	}

	@Override
	public void shutdownSystem() {
		// With the Runnable that Activator passes in, this stops the OSGi framework.
		stopper.run();
	}
	@Override
	public void resetAll() {
		for (ConfigurableContainer conf : configurableContainers) {
			// Each container clears its in-memory state and then its own storage type; the final
			// reset clears the store as a whole.
			conf.resetState();
			storage.reset(conf.getStorageType());
		}
		storage.reset();

		APQLog.info("Server configuration has been reset.");
	}
	@Override
	public String getDistroName() {
		return distroName;
	}
	@Override
	public String getDistroVersion() {
		return distroVersion;
	}

	public void restoreAll(boolean ignoreUnavailableProcessors, String event) {
		if (!ignoreUnavailableProcessors) {
			// Reads the stored signature property of every processor entity and throws if any is
			// not available, before any container is restored.
			List<String> signatures = storage.getDetailsValuesList(processorContainer.getStorageType(), DetailType.PROPERTY, "signature");
			checkSignaturesAvailability(signatures);
		}
		
		for (ConfigurableContainer service : configurableContainers) {
			service.restoreState();
		}
		
		if (event != null) {
			try {
				Message out = new Message();
				out.getPayload().put("event", event);
				// Sent to queues matching the "systemMessages" suffix with payload key "event",
				// e.g. "started" or "restored".
				transport.broadcastBySuffix("systemMessages", out);
			} catch (QueueConfigException e) {
				// a failed broadcast is ignored
			}
		}
	}
}
