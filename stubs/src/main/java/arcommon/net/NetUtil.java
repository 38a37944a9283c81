/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of NetUtil, written from this project's callers; only the members they call. */
package arcommon.net;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import arcommon.exception.MyLog;

public class NetUtil
{
	/** Characters kept as %XX when decoding for display, so encoding the display text again gives the same URL. */
	private static final String KEEP_ENCODED = ":/?#[]@!$&'()*+,;=%";

	/**
	 * Checks that the JCE policy allows unlimited key lengths (needed for strong HTTPS ciphers);
	 * a limited policy is reported in the log and on stderr. No network is used.
	 */
	public static void checkUnlimitedCipher()
	{
		try
		{
			int maxKeyLength = Cipher.getMaxAllowedKeyLength("AES");
			if (maxKeyLength < Integer.MAX_VALUE)
			{
				String message = "The Java crypto policy is limited (max AES key length " + maxKeyLength + "); some HTTPS sites may fail";
				System.err.println(message);
				MyLog.logWarning(message);
			}
		}
		catch (Exception e)
		{
			System.err.println("Could not check the Java crypto policy: " + e);
			MyLog.logWarning("Could not check the Java crypto policy: " + e);
		}
	}

	/**
	 * Turns a URL into readable text: %XX escapes are decoded as UTF-8, except escapes of
	 * reserved characters, '%' and control characters, and escapes that are not valid UTF-8,
	 * which stay as they are. '+' is left alone.
	 */
	public static String decodeUrlToDisplayString(String url)
	{
		if (url == null || url.indexOf('%') == -1)
		{
			return url;
		}
		StringBuilder sb = new StringBuilder(url.length());
		int i = 0;
		int length = url.length();
		while (i < length)
		{
			char c = url.charAt(i);
			if (c != '%' || !isEscape(url, i))
			{
				sb.append(c);
				i++;
				continue;
			}
			// A run of escapes is decoded together, as one UTF-8 sequence can span several
			int start = i;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			while (i < length && url.charAt(i) == '%' && isEscape(url, i))
			{
				bytes.write(Integer.parseInt(url.substring(i + 1, i + 3), 16));
				i += 3;
			}
			appendDecodedRun(sb, url.substring(start, i), bytes.toByteArray());
		}
		return sb.toString();
	}

	private static void appendDecodedRun(StringBuilder sb, String escapes, byte[] bytes)
	{
		// Decoded byte by byte where possible; a byte that starts an invalid sequence keeps its escape
		int pos = 0;
		while (pos < bytes.length)
		{
			int b = bytes[pos] & 0xFF;
			int sequenceLength = b < 0x80 ? 1 : b >= 0xF0 ? 4 : b >= 0xE0 ? 3 : b >= 0xC0 ? 2 : 0;
			String decoded = null;
			if (sequenceLength > 0 && pos + sequenceLength <= bytes.length)
			{
				try
				{
					decoded = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT).onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes, pos, sequenceLength)).toString();
				}
				catch (CharacterCodingException e)
				{
					decoded = null;
				}
			}
			if (decoded == null)
			{
				sb.append(escapes, pos * 3, pos * 3 + 3);
				pos++;
				continue;
			}
			if (decoded.length() == 1 && (decoded.charAt(0) < 0x20 || decoded.charAt(0) == 0x7F || KEEP_ENCODED.indexOf(decoded.charAt(0)) != -1))
			{
				sb.append(escapes, pos * 3, pos * 3 + 3);
			}
			else
			{
				sb.append(decoded);
			}
			pos += sequenceLength;
		}
	}

	private static boolean isEscape(String s, int pos)
	{
		return pos + 2 < s.length() && Character.digit(s.charAt(pos + 1), 16) != -1 && Character.digit(s.charAt(pos + 2), 16) != -1;
	}

	/**
	 * Makes a valid URL of a typed or displayed one: surrounding blanks and control characters
	 * (CR, LF, TAB, ...) are removed, existing %XX escapes and the URL's own characters are kept,
	 * and everything else (blanks, non-ASCII, " < > \ ^ ` { | } and a '%' that starts no escape)
	 * is written as UTF-8 %XX escapes. "http://h/a b/æ.html" gives "http://h/a%20b/%C3%A6.html".
	 */
	public static String encodeUrlMyVariant(String url)
	{
		if (url == null)
		{
			return null;
		}
		StringBuilder cleaned = new StringBuilder(url.length());
		for (int i = 0; i < url.length(); i++)
		{
			char c = url.charAt(i);
			if (c >= 0x20 && c != 0x7F)
			{
				cleaned.append(c);
			}
		}
		String s = cleaned.toString().trim();
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c == '%')
			{
				if (isEscape(s, i))
				{
					sb.append(c);
				}
				else
				{
					sb.append("%25");
				}
			}
			else if (c < 0x80 && (Character.isLetterOrDigit(c) || "-._~:/?#[]@!$&'()*+,;=".indexOf(c) != -1))
			{
				sb.append(c);
			}
			else
			{
				int codePoint = s.codePointAt(i);
				if (Character.isSupplementaryCodePoint(codePoint))
				{
					i++;
				}
				byte[] bytes = new String(Character.toChars(codePoint)).getBytes(StandardCharsets.UTF_8);
				for (byte b : bytes)
				{
					sb.append('%').append(Character.toUpperCase(Character.forDigit((b >> 4) & 0xF, 16))).append(Character.toUpperCase(Character.forDigit(b & 0xF, 16)));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Whether the text is a well-formed absolute URL with a known protocol.
	 */
	public static boolean isUrlValid(String url)
	{
		if (url == null || url.length() == 0)
		{
			return false;
		}
		try
		{
			new URL(url).toURI();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Opens the URL in the desktop's browser (java.awt.Desktop, else xdg-open). Does not wait for
	 * the browser; when it cannot be started, or xdg-open reports failure, the error is shown in
	 * a dialog on the event thread.
	 */
	public static void openBrowserWithDialog(final String url)
	{
		try
		{
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
			{
				Desktop.getDesktop().browse(new URI(url));
				return;
			}
		}
		catch (Exception e)
		{
			System.err.println("Desktop browse failed for " + url + ": " + e);
		}
		final Process process;
		try
		{
			process = new ProcessBuilder("xdg-open", url).redirectErrorStream(true).start();
		}
		catch (Exception e)
		{
			showError("Kunne ikke åbne browseren for\n" + url + "\n\n" + e.getMessage());
			return;
		}
		Thread waiter = new Thread("Browser start " + url)
		{
			@Override
			public void run()
			{
				try
				{
					byte[] output = process.getInputStream().readAllBytes();
					int exitCode = process.waitFor();
					if (exitCode != 0)
					{
						showError("Kunne ikke åbne browseren for\n" + url + "\n\nxdg-open gav fejlkode " + exitCode + "\n" + new String(output).trim());
					}
				}
				catch (Exception e)
				{
					showError("Kunne ikke åbne browseren for\n" + url + "\n\n" + e.getMessage());
				}
			}
		};
		waiter.setDaemon(true);
		waiter.start();
	}

	private static void showError(final String message)
	{
		System.err.println(message);
		MyLog.logError(message);
		Runnable show = new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					JOptionPane.showMessageDialog(null, message, "Fejl", JOptionPane.ERROR_MESSAGE);
				}
				catch (RuntimeException e)
				{
					// No display (headless): the message is already on stderr and in the log
					System.err.println("Could not show the error dialog: " + e);
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread())
		{
			show.run();
		}
		else
		{
			SwingUtilities.invokeLater(show);
		}
	}
}
