package filetool.en.gruppefilter;

import arcommon.event.ActionList;

import java.io.Serializable;

/**
 * Listeners added through ActionList hear changes to the rule, and plugin rules can be recognised.
 */
public abstract class AbstractGruppeFilter extends ActionList implements Serializable
{
	private static final long serialVersionUID = -2964620044494988226L;

	/** Returnerer 'true', hvis **gruppe opfylder dette filters kriterier. */
	public abstract boolean opfylderGruppeFilteret(GruppeInterface gruppe);
	/** Angiver, om den pågældende grupperegel var defineret via et plugin,
	 * <BR>og ikke af brugeren (via programmets grænseflade), i hvilket tilfælde den ikke
	 * <BR> skal serialiseres ved behov for at gemme brugerens valg mellem sessioner */
	public abstract boolean pluginDefineret();
	public abstract String getNavn();

	/**
	 * Plugin-defined rules get a suffix after the name, so the two kinds read differently.
	 */
	public String toString() { return(getNavn()+(pluginDefineret() ? " (pluginDefineret) " : "")); }
}
