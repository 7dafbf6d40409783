package eu.belbetra.tools.flow.utils;

import java.util.List;

/**
 * Utilita' miste.
 *
 */
public class MiscUtils {

	
	private MiscUtils() {}
	

	/**
	 * Restituisce solo la prima riga di un testo multilinea.
	 */
	public static String getFirstLine(String multiLineText) {
		int pos = multiLineText.indexOf('\n');
		if (pos < 0) {
			// Se e' un testo a linea unica, restituisci integralmente...
			return multiLineText;
		}
		// Only multi-line text is trimmed and gets "..." appended: "ab \ncd" gives "ab...".
		return  multiLineText.substring(0, pos).trim() + "...";
	}
	
	
	/**
	 * Se si usa una convenzione di nominazione con "spazio di nomi", estrae il 
	 * gruppo dal nome completo.
	 */
	public static String getGroup(String name) {
		// The group is the text before the first dot: "a.b.c" gives "a", and a name without a dot
		// gives null.
		int pos= name.indexOf(".");
		if (pos < 0)
			return null;
		return name.substring(0, pos);
	}
	

	/**
	 * Spezza il testo in ingresso nelle sue righe e pone i valori (discrendo da eventuali termini di riga)
	 * nell'oggetto in ingresso.
	 */
	public static boolean splitLines(String text, List<String> lines) {
		int pos = text.indexOf('\n');
		boolean isMultiline = pos >= 0;
		if (isMultiline) {
			// The list is cleared only for multi-line text. Single-line text is appended to
			// whatever the list already holds.
			lines.clear();
			lines.add(trimNewLines(text.substring(0, pos)));
			for (;;) {
				int nextPos = text.indexOf('\n', pos+1);
				if (nextPos < 0) {
					// Every piece after the first starts at its '\n', which trimNewLines strips
					// together with the '\r' of "\r\n" endings.
					lines.add(trimNewLines(text.substring(pos)));
					break;
				}
				lines.add(trimNewLines(text.substring(pos, nextPos)));
				pos = nextPos;
			}
		} else {
			lines.add(text);
		}
		return isMultiline;
	}
	
	/**
	 * Trimming tuned sui soli caratteri di terminazione di riga
	 */
	private static String trimNewLines(String line) {
		// Strips only '\r' and '\n' at both ends and keeps spaces. A string made only of line
		// breaks gives "".
		char[] chars = line.toCharArray();
		int start = -1;
		int end = -1;
		for (int i=0; i<chars.length; i++) {
			if (chars[i] != '\r' && chars[i] != '\n') {
				start = i;
				break;
			}
		}
		if (start == -1) {
			return "";
		}
		for (int i=chars.length-1; i>=start; i--) {
			if (chars[i] != '\r' && chars[i] != '\n') {
				end = i;
				break;
			}
		}
		return line.substring(start, end+1);
	}
	
}
