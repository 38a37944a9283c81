/* Stand-in for the maker's abt.packaging.desktop library (outside code no registry serves): a small replacement of PackageDesktopConstants, written from this project's caller (001_part InstallationMain); only the members it uses. */
package abt.packaging.desktop;

public class PackageDesktopConstants
{
	/** The kind of desktop application an installer installs. */
	public enum ApplicationType
	{
		BOTH
	}
}
