package eu.belbetra.libs.commons.basics;

import eu.belbetra.libs.commons.util.xml.lwxpath.internals.Parser;
import eu.belbetra.libs.commons.util.xml.lwxpath.internals.ParsingHook;
import eu.belbetra.libs.commons.util.xml.lwxpath.internals.ParsingStack;
import eu.belbetra.libs.commons.util.xml.lwxpath.internals.XMLUtils;

import gnu.trove.map.TMap;
import gnu.trove.map.hash.THashMap;

import java.util.Map;

/**
 * A message passed between processors: a payload of string properties, the sender (the processor name) and a
 * timestamp (epoch ms).
 * <p>
 * Text form: one root element whose child elements hold the properties, e.g.
 * <code>&lt;alarm&gt;&lt;level&gt;3&lt;/level&gt;&lt;/alarm&gt;</code>. When text is read, the root's attributes are
 * properties too, so <code>&lt;alarm level="3"/&gt;</code> gives the same payload, and <code>&lt;timeoutAlert/&gt;</code>
 * an empty one. Text that is not XML gives an empty payload. Properties with a null value are not written.
 */
public class Message {

	private static final String DEFAULT_ROOT = "message";

	private final TMap<String, String> payload = new THashMap<String, String>();
	/** root element name, kept for the text form */
	private String root = DEFAULT_ROOT;
	private String sender;
	private long timestamp;

	public Message() {
		timestamp = System.currentTimeMillis();
	}

	public Message(String raw) {
		this();
		try {
			new Parser(raw).parse(new ParsingHook() {
				@Override
				public boolean isActive() {
					return true;
				}

				@Override
				public void onTagOpen(Parser parser) {
					ParsingStack stack = parser.getProcessingStack();
					if (stack.getDepth() == 1) {
						root = parser.getLastEvtName();
						Map<String, String> attributes = stack.head().getAssociatedData();
						if (attributes != null) {
							payload.putAll(attributes);
						}
					} else if (stack.getDepth() == 2) {
						payload.put(parser.getLastEvtName(), parser.getText());
					}
				}

				@Override
				public void onTagClose(Parser parser) {
				}
			});
		} catch (RuntimeException e) {
			// malformed text: the payload keeps what was read before the fault
		}
	}

	public TMap<String, String> getPayload() {
		return payload;
	}

	public String getPayloadAsString() {
		StringBuilder sb = new StringBuilder("<").append(root);
		if (payload.isEmpty()) {
			return sb.append("/>").toString();
		}
		sb.append('>');
		for (Map.Entry<String, String> e : payload.entrySet()) {
			if (e.getValue() != null) {
				sb.append('<').append(e.getKey()).append('>');
				XMLUtils.XMLEscape(e.getValue(), sb, false);
				sb.append("</").append(e.getKey()).append('>');
			}
		}
		return sb.append("</").append(root).append('>').toString();
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void renewTimestamp() {
		timestamp = System.currentTimeMillis();
	}

	/**
	 * The copy has its own payload map.
	 */
	@Override
	public Message clone() {
		Message ret = new Message();
		ret.payload.putAll(payload);
		ret.root = root;
		ret.sender = sender;
		ret.timestamp = timestamp;
		return ret;
	}
}
