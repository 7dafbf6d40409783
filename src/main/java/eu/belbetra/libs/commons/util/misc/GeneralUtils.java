package eu.belbetra.libs.commons.util.misc;

import java.util.Collection;
import java.util.List;
import java.util.regex.Pattern;

public class GeneralUtils {

	private GeneralUtils() {
		// Prevent instantiation
	}

	/**
	 * "1" is true; anything else, null included, is false.
	 */
	public static boolean s2b(String s) {
		return "1".equals(s);
	}

	public static String b2s(boolean b) {
		return b ? "1" : "0";
	}

	/**
	 * Sets value at index, first padding the list with nulls up to it.
	 */
	public static <T> void enlargeListAndAdd(List<T> list, int index, T value) {
		while (list.size() <= index) {
			list.add(null);
		}
		list.set(index, value);
	}

	/**
	 * Appends the items separated by separator (none after the last).
	 */
	public static void addListToStringBuilder(StringBuilder sb, Collection<String> list, String separator) {
		String sep = "";
		for (String item : list) {
			sb.append(sep).append(item);
			sep = separator;
		}
	}

	/**
	 * Matches a configuration key against definitions whose keys may hold placeholders: "&lt;n&gt;" stands for a number,
	 * "&lt;xxx&gt;" for any text. It works both ways: the key may be the definition and the candidates actual keys, or
	 * the reverse. With several matches, the definition with the most fixed text wins.
	 * 
	 * @return the matching candidate, or null if none matches
	 */
	public static String getMostSimilarConfig(String key, Collection<String> candidates) {
		if (candidates.contains(key)) {
			return key;
		}
		String best = null;
		int bestFixed = -1;
		for (String candidate : candidates) {
			String definition = key.matches(toRegex(candidate)) ? candidate
					: candidate.matches(toRegex(key)) ? key : null;
			if (definition != null) {
				int fixed = definition.replace("<n>", "").replace("<xxx>", "").length();
				if (fixed > bestFixed) {
					best = candidate;
					bestFixed = fixed;
				}
			}
		}
		return best;
	}

	private static String toRegex(String definition) {
		return Pattern.quote(definition).replace("<n>", "\\E[0-9]+\\Q").replace("<xxx>", "\\E.*\\Q");
	}

	/**
	 * The candidate getMostSimilarConfig finds, otherwise the one with the least edit distance to key.
	 * 
	 * @return null only if there are no candidates
	 */
	public static String getMostSimilarString(String key, Collection<String> candidates) {
		String best = getMostSimilarConfig(key, candidates);
		if (best != null) {
			return best;
		}
		int bestDistance = Integer.MAX_VALUE;
		for (String candidate : candidates) {
			int distance = editDistance(key, candidate);
			if (distance < bestDistance) {
				best = candidate;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Levenshtein distance.
	 */
	private static int editDistance(String a, String b) {
		int[] row = new int[b.length() + 1];
		for (int j = 0; j <= b.length(); j++) {
			row[j] = j;
		}
		for (int i = 1; i <= a.length(); i++) {
			int diagonal = row[0];
			row[0] = i;
			for (int j = 1; j <= b.length(); j++) {
				int above = row[j];
				row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1),
						diagonal + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
				diagonal = above;
			}
		}
		return row[b.length()];
	}
}
