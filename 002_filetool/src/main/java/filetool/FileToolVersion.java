/*
 * Version string and build number passed to application init at startup.
 */
package filetool;

public class FileToolVersion
{
	public static final String VERSION = "2.0.6";
	public static final int BUILD = 1045;
}
