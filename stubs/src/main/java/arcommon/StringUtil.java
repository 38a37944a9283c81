/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of StringUtil, written from this project's callers; only the members they call. */
package arcommon;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil
{
	/** Separator between the single wildcards of a multi wildcard, e.g. "jpg;png;gif". */
	private static final char MULTI_WILDCARD_SEPARATOR = ';';

	private static final Map<String, Pattern> regExpCache = new ConcurrentHashMap<String, Pattern>();
	private static final Map<String, Pattern> wildcardCache = new ConcurrentHashMap<String, Pattern>();

	private static final Comparator<String> NUMERIC_STRING_COMPARE = new Comparator<String>()
	{
		@Override
		public int compare(String s1, String s2)
		{
			return numericCompare(s1, s2);
		}
	};

	// ------------------------------------------------------------------
	// Load/save lines: fields separated by ',', strings in quotes
	// ------------------------------------------------------------------

	/**
	 * Appends one field to a load line. A comma is put in front unless the builder is empty or
	 * ends a line. A string is written in quotes; inside them '"' is doubled and '\', CR and LF
	 * are written as \\, \r and \n, so any value survives splitStringAtComma(line, true). null is
	 * written as an empty field without quotes and reads back as null.
	 */
	public static void appendedField(StringBuilder sb, String field)
	{
		appendComma(sb);
		if (field == null)
		{
			return;
		}
		appendQuoted(sb, field);
	}

	public static void appendedField(StringBuilder sb, boolean field)
	{
		appendComma(sb);
		sb.append(field);
	}

	/**
	 * A letter, digit or other plain character is written bare; whitespace, ',', '"', '\' and
	 * control characters are written quoted like a string.
	 */
	public static void appendedField(StringBuilder sb, char field)
	{
		appendComma(sb);
		if (Character.isWhitespace(field) || Character.isISOControl(field) || field == ',' || field == '"' || field == '\\')
		{
			appendQuoted(sb, String.valueOf(field));
		}
		else
		{
			sb.append(field);
		}
	}

	public static void appendedField(StringBuilder sb, int field)
	{
		appendComma(sb);
		sb.append(field);
	}

	public static void appendedField(StringBuilder sb, long field)
	{
		appendComma(sb);
		sb.append(field);
	}

	/**
	 * Ends the line built with appendedField, so the next line starts without a comma.
	 */
	public static void appendedSeparator(StringBuilder sb)
	{
		sb.append("\r\n");
	}

	private static void appendComma(StringBuilder sb)
	{
		int length = sb.length();
		if (length > 0 && sb.charAt(length - 1) != '\n')
		{
			sb.append(',');
		}
	}

	private static void appendQuoted(StringBuilder sb, String s)
	{
		sb.append('"');
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '"':
					sb.append("\"\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				default:
					sb.append(c);
			}
		}
		sb.append('"');
	}

	/**
	 * Splits a load line at the commas outside quotes and removes the quotes. With escapes (the
	 * format appendedField writes) a doubled '"' inside quotes is one '"', \\, \n and \r are
	 * decoded, any other '\' is kept as it is, and an empty field without quotes gives null.
	 * Without escapes (older files and lines written by hand) quotes only protect commas and an
	 * empty field gives "".
	 */
	public static String[] splitStringAtComma(String line, boolean escapes)
	{
		if (line == null)
		{
			return new String[0];
		}
		List<String> fields = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		boolean inQuotes = false;
		boolean quoted = false;
		int length = line.length();
		for (int i = 0; i < length; i++)
		{
			char c = line.charAt(i);
			if (inQuotes)
			{
				if (c == '"')
				{
					if (escapes && i + 1 < length && line.charAt(i + 1) == '"')
					{
						current.append('"');
						i++;
					}
					else
					{
						inQuotes = false;
					}
				}
				else if (escapes && c == '\\' && i + 1 < length)
				{
					char next = line.charAt(i + 1);
					if (next == '\\')
					{
						current.append('\\');
						i++;
					}
					else if (next == 'n')
					{
						current.append('\n');
						i++;
					}
					else if (next == 'r')
					{
						current.append('\r');
						i++;
					}
					else
					{
						current.append(c);
					}
				}
				else
				{
					current.append(c);
				}
			}
			else if (c == ',')
			{
				fields.add(fieldValue(current, quoted, escapes));
				current.setLength(0);
				quoted = false;
			}
			else if (c == '"')
			{
				inQuotes = true;
				quoted = true;
			}
			else
			{
				current.append(c);
			}
		}
		fields.add(fieldValue(current, quoted, escapes));
		return fields.toArray(new String[fields.size()]);
	}

	private static String fieldValue(StringBuilder current, boolean quoted, boolean escapes)
	{
		if (escapes && !quoted && current.length() == 0)
		{
			return null;
		}
		return current.toString();
	}

	// ------------------------------------------------------------------
	// Wildcards and regular expressions
	// ------------------------------------------------------------------

	/**
	 * Drops the compiled patterns kept for wildcards and regular expressions (called when memory
	 * is low).
	 */
	public static void clearPatternCache()
	{
		regExpCache.clear();
		wildcardCache.clear();
	}

	/**
	 * Whether the whole string matches the regular expression.
	 */
	public static boolean doesStringMatchRegExp(String s, String regExp)
	{
		if (s == null)
		{
			return false;
		}
		return regExpPattern(regExp).matcher(s).matches();
	}

	/**
	 * The groups of every match of the regular expression in the string, one after the other.
	 */
	public static String[] getGroupsForRegExpAsFlatArray(String s, String regExp)
	{
		List<String> groups = new ArrayList<String>();
		Matcher matcher = regExpPattern(regExp).matcher(s);
		while (matcher.find())
		{
			for (int i = 1; i <= matcher.groupCount(); i++)
			{
				groups.add(matcher.group(i));
			}
		}
		return groups.toArray(new String[groups.size()]);
	}

	/**
	 * Matches a wildcard ('*' any run of characters, '?' one character, anything else itself)
	 * against the whole string, ignoring case. With prefix the wildcard need only match the start
	 * of the string. A null string is matched as "".
	 */
	public static boolean doesStringMatchWildcard(String s, String wildcard, boolean prefix)
	{
		if (wildcard == null)
		{
			return true;
		}
		return wildcardPattern(wildcard, prefix).matcher(s == null ? "" : s).matches();
	}

	/**
	 * Several wildcards separated by ';' (blanks around each are ignored); the string matches
	 * when one of them matches, see doesStringMatchWildcard. A null or blank multi wildcard
	 * matches everything.
	 */
	public static boolean doesStringMatchMultiWildcard(String s, String multiWildcard, boolean prefix)
	{
		if (multiWildcard == null)
		{
			return true;
		}
		List<String> wildcards = splitMultiWildcard(multiWildcard);
		boolean any = false;
		for (String wildcard : wildcards)
		{
			if (wildcard.length() == 0)
			{
				continue;
			}
			any = true;
			if (doesStringMatchWildcard(s, wildcard, prefix))
			{
				return true;
			}
		}
		return !any;
	}

	/**
	 * null when the multi wildcard can be used, else a message saying what is wrong with it.
	 */
	public static String multiWildcardError(String multiWildcard)
	{
		if (multiWildcard == null || multiWildcard.trim().length() == 0)
		{
			return null;
		}
		List<String> wildcards = splitMultiWildcard(multiWildcard);
		for (int i = 0; i < wildcards.size(); i++)
		{
			if (wildcards.get(i).length() == 0)
			{
				return "Wildcard nr. " + (i + 1) + " er tomt i \"" + multiWildcard + "\" (wildcards adskilles med '" + MULTI_WILDCARD_SEPARATOR + "')";
			}
		}
		return null;
	}

	private static List<String> splitMultiWildcard(String multiWildcard)
	{
		List<String> wildcards = new ArrayList<String>();
		int start = 0;
		for (;;)
		{
			int pos = multiWildcard.indexOf(MULTI_WILDCARD_SEPARATOR, start);
			if (pos == -1)
			{
				wildcards.add(multiWildcard.substring(start).trim());
				return wildcards;
			}
			wildcards.add(multiWildcard.substring(start, pos).trim());
			start = pos + 1;
		}
	}

	private static Pattern regExpPattern(String regExp)
	{
		Pattern pattern = regExpCache.get(regExp);
		if (pattern == null)
		{
			pattern = Pattern.compile(regExp);
			regExpCache.put(regExp, pattern);
		}
		return pattern;
	}

	private static Pattern wildcardPattern(String wildcard, boolean prefix)
	{
		String key = (prefix ? "p:" : "w:") + wildcard;
		Pattern pattern = wildcardCache.get(key);
		if (pattern == null)
		{
			StringBuilder regExp = new StringBuilder();
			StringBuilder literal = new StringBuilder();
			for (int i = 0; i < wildcard.length(); i++)
			{
				char c = wildcard.charAt(i);
				if (c == '*' || c == '?')
				{
					if (literal.length() > 0)
					{
						regExp.append(Pattern.quote(literal.toString()));
						literal.setLength(0);
					}
					regExp.append(c == '*' ? ".*" : ".");
				}
				else
				{
					literal.append(c);
				}
			}
			if (literal.length() > 0)
			{
				regExp.append(Pattern.quote(literal.toString()));
			}
			if (prefix)
			{
				regExp.append(".*");
			}
			pattern = Pattern.compile(regExp.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
			wildcardCache.put(key, pattern);
		}
		return pattern;
	}

	// ------------------------------------------------------------------
	// Comparing and counting
	// ------------------------------------------------------------------

	/**
	 * null-safe equals: two nulls are equal.
	 */
	public static boolean stringEquals(String s1, String s2)
	{
		if (s1 == null)
		{
			return s2 == null;
		}
		return s1.equals(s2);
	}

	/**
	 * Compares strings so that runs of digits compare by their number ("bill2" before "bill10")
	 * and the rest ignores case first; ties are broken by the plain text. null comes first.
	 */
	public static Comparator<String> getNumericStringCompare()
	{
		return NUMERIC_STRING_COMPARE;
	}

	private static int numericCompare(String s1, String s2)
	{
		if (s1 == s2)
		{
			return 0;
		}
		if (s1 == null)
		{
			return -1;
		}
		if (s2 == null)
		{
			return 1;
		}
		int i1 = 0;
		int i2 = 0;
		int n1 = s1.length();
		int n2 = s2.length();
		int zeroDifference = 0;
		while (i1 < n1 && i2 < n2)
		{
			char c1 = s1.charAt(i1);
			char c2 = s2.charAt(i2);
			if (Character.isDigit(c1) && Character.isDigit(c2))
			{
				int start1 = i1;
				int start2 = i2;
				while (i1 < n1 && Character.isDigit(s1.charAt(i1)))
				{
					i1++;
				}
				while (i2 < n2 && Character.isDigit(s2.charAt(i2)))
				{
					i2++;
				}
				int z1 = start1;
				while (z1 < i1 - 1 && s1.charAt(z1) == '0')
				{
					z1++;
				}
				int z2 = start2;
				while (z2 < i2 - 1 && s2.charAt(z2) == '0')
				{
					z2++;
				}
				int digits1 = i1 - z1;
				int digits2 = i2 - z2;
				if (digits1 != digits2)
				{
					return digits1 < digits2 ? -1 : 1;
				}
				for (int k = 0; k < digits1; k++)
				{
					int d1 = Character.digit(s1.charAt(z1 + k), 10);
					int d2 = Character.digit(s2.charAt(z2 + k), 10);
					if (d1 != d2)
					{
						return d1 < d2 ? -1 : 1;
					}
				}
				if (zeroDifference == 0)
				{
					zeroDifference = Integer.compare(z1 - start1, z2 - start2);
				}
			}
			else
			{
				char l1 = Character.toLowerCase(Character.toUpperCase(c1));
				char l2 = Character.toLowerCase(Character.toUpperCase(c2));
				if (l1 != l2)
				{
					return l1 < l2 ? -1 : 1;
				}
				i1++;
				i2++;
			}
		}
		if (i1 < n1)
		{
			return 1;
		}
		if (i2 < n2)
		{
			return -1;
		}
		if (zeroDifference != 0)
		{
			return zeroDifference;
		}
		return s1.compareTo(s2);
	}

	public static int numberOfCharsInString(String s, char c)
	{
		int count = 0;
		for (int i = 0; i < s.length(); i++)
		{
			if (s.charAt(i) == c)
			{
				count++;
			}
		}
		return count;
	}

	// ------------------------------------------------------------------
	// Numbers
	// ------------------------------------------------------------------

	public static boolean isStringAnInt(String s)
	{
		if (s == null)
		{
			return false;
		}
		try
		{
			Integer.parseInt(s.trim());
			return true;
		}
		catch (NumberFormatException e)
		{
			return false;
		}
	}

	/**
	 * Surrounding blanks are ignored; anything else that is not an int throws
	 * NumberFormatException.
	 */
	public static int stringToInt(String s)
	{
		if (s == null)
		{
			throw new NumberFormatException("null er ikke et tal");
		}
		return Integer.parseInt(s.trim());
	}

	/**
	 * Surrounding blanks are ignored; anything else that is not a long throws
	 * NumberFormatException.
	 */
	public static long stringToLong(String s)
	{
		if (s == null)
		{
			throw new NumberFormatException("null er ikke et tal");
		}
		return Long.parseLong(s.trim());
	}

	/**
	 * The number padded in front with '0' to at least the given length, e.g. (7, 3) gives "007".
	 */
	public static String longToStringWithFixLengthWith0(long value, int length)
	{
		String digits = Long.toString(Math.abs(value));
		if (value == Long.MIN_VALUE)
		{
			digits = digits.substring(1);
		}
		String sign = value < 0 ? "-" : "";
		return sign + stringWithNumberOfChar(length - sign.length() - digits.length(), '0') + digits;
	}

	/**
	 * The number padded in front with blanks to at least the given length, e.g. (7, 3) gives
	 * "  7".
	 */
	public static String longToStringWithFixLengthWithSpace(long value, int length)
	{
		return stringWithFixLength(Long.toString(value), length, ' ');
	}

	/**
	 * A byte count in the largest fitting unit, e.g. "512 B", "1,5 KB", "20,0 MB".
	 */
	public static String longToStringWithUnit(long value)
	{
		String[] units = { "B", "KB", "MB", "GB", "TB", "PB", "EB" };
		if (Math.abs(value) < 1024)
		{
			return value + " " + units[0];
		}
		double d = value;
		int unit = 0;
		while (Math.abs(d) >= 1024 && unit < units.length - 1)
		{
			d = d / 1024;
			unit++;
		}
		return String.format("%.1f %s", d, units[unit]);
	}

	/**
	 * The number with thousands separators of the default locale, e.g. "1.234.567".
	 */
	public static String intToStringWithThousands(int value)
	{
		return new DecimalFormat("#,##0").format(value);
	}

	// ------------------------------------------------------------------
	// Building and changing strings
	// ------------------------------------------------------------------

	/**
	 * The string padded in front with the given character to at least the given length; a longer
	 * string is returned unchanged.
	 */
	public static String stringWithFixLength(String s, int length, char c)
	{
		if (s.length() >= length)
		{
			return s;
		}
		return stringWithNumberOfChar(length - s.length(), c) + s;
	}

	/**
	 * The character repeated; a count of 0 or less gives "".
	 */
	public static String stringWithNumberOfChar(int count, char c)
	{
		if (count <= 0)
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(count);
		for (int i = 0; i < count; i++)
		{
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * Replaces every occurrence, left to right without overlaps (one pass: "a///b" with "//" to
	 * "/" gives "a//b"). An empty or null search string leaves the text unchanged.
	 */
	public static String replace(String s, String find, String replacement)
	{
		return replace(s, find, replacement, true);
	}

	/**
	 * As replace, but with all false only the first occurrence is replaced.
	 */
	public static String replace(String s, String find, String replacement, boolean all)
	{
		if (s == null || find == null || find.length() == 0)
		{
			return s;
		}
		int pos = s.indexOf(find);
		if (pos == -1)
		{
			return s;
		}
		StringBuilder sb = new StringBuilder(s.length());
		int start = 0;
		while (pos != -1)
		{
			sb.append(s, start, pos).append(replacement);
			start = pos + find.length();
			if (!all)
			{
				break;
			}
			pos = s.indexOf(find, start);
		}
		sb.append(s, start, s.length());
		return sb.toString();
	}

	/**
	 * The first character in upper case, the rest unchanged.
	 */
	public static String firstCharUpperCase(String s)
	{
		if (s == null || s.length() == 0)
		{
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Each word starts with an upper-case letter and the rest is lower case, e.g. "hello WORLD"
	 * gives "Hello World". A word starts after a blank or one of _ - . ( [ { /.
	 */
	public static String toWordCase(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		boolean wordStart = true;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c))
			{
				sb.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
				wordStart = false;
			}
			else
			{
				sb.append(c);
				if (Character.isWhitespace(c) || "_-.([{/".indexOf(c) != -1)
				{
					wordStart = true;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Lower case, except the first letter of the text and the first letter after '.', '!' or '?',
	 * e.g. "HELLO. HOW ARE YOU" gives "Hello. How are you".
	 */
	public static String toSentenceCase(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		boolean sentenceStart = true;
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (Character.isLetter(c))
			{
				sb.append(sentenceStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
				sentenceStart = false;
			}
			else
			{
				sb.append(c);
				if (c == '.' || c == '!' || c == '?')
				{
					sentenceStart = true;
				}
				else if (Character.isDigit(c))
				{
					sentenceStart = false;
				}
			}
		}
		return sb.toString();
	}
}
