/* Stand-in for the maker's installer library abtinstaller (outside code no registry serves): the data an installer start hands to AbtInstaller, written from this project's caller (001_part InstallationMain); only the fields it sets. */
package abtinstaller;

import abt.packaging.desktop.PackageDesktopConstants;

public class InstallationData
{
	/** Where the files to install come from. */
	public enum Type
	{
		/** A zip file on the installer's own classpath, named by resourceName. */
		RESOURCE
	}

	public Type type;
	public String moduleName;
	public String version;
	public PackageDesktopConstants.ApplicationType applicationType;
	/** Classpath name of the zip to unpack, e.g. "/File Tool-2.0.6.zip". */
	public String resourceName;
	/** Path of the program jar inside the install folder without version and ".jar", e.g. "Jars/file-tool-". */
	public String mainJarFileNameWithPathPrefix;
	public boolean launchAfterInstall;
	public String compiledBy;
}
