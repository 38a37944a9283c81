/*
 * Holds one user-defined group rule: an optional name wildcard, three count ranges (shown, not
 * shown and total) and a maximum level. Each criterion is switched on by its own Aktiv flag, and
 * the wildcard and the ranges can each be inverted by a Negeret flag. opfylderGruppeFilteret reads
 * a GruppeInterface and applies the enabled criteria in a fixed order, rejecting the group at the
 * first one that fails. Each single setter stores its value only when it differs and then fires
 * the event constant that names that field, so listeners hear only of real changes. setAlle and
 * setFraFilter replace every field at once and fire the single EVENT_AENDRET instead of the
 * per-field events.
 */
package filetool.en.gruppefilter;

import arcommon.StringUtil;

import filetool.en.Opsaetning;

/** En GruppeFilter definerer et sæt kriterier for udvælgelse eller fravalg af Grupper.
 */
public class GruppeFilter extends AbstractGruppeFilter
{
	/**
	 * Fired by setAlle, and so by setFraFilter, when any field changes; the constants below are
	 * fired one each by the matching single setters.
	 */
	public static final String EVENT_AENDRET = "Ændret";
	public static final String EVENT_NAVN_AENDRET = "Navn ændret";
	public static final String EVENT_GRUPPE_NAVN_WILDCARD_AKTIV_AENDRET = "GruppeNavnWildcardAktiv ændret";
	public static final String EVENT_GRUPPE_NAVN_WILDCARD_NEGERET_AENDRET = "GruppeNavnWildcardNegeret ændret";
	public static final String EVENT_GRUPPE_NAVN_WILDCARD_AENDRET = "GruppeNavnWildcard ændret";
	public static final String EVENT_ANTAL_VIST_AKTIV_AENDRET = "AntalVistAktiv ændret";
	public static final String EVENT_ANTAL_VIST_NEGERET_AENDRET = "AntalVistNegeret ændret";
	public static final String EVENT_ANTAL_VIST_FRA_AENDRET = "AntalVistFra ændret";
	public static final String EVENT_ANTAL_VIST_TIL_AENDRET = "AntalVistTil ændret";
	public static final String EVENT_ANTAL_IKKE_VIST_AKTIV_AENDRET = "AntalIkkeVistAktiv ændret";
	public static final String EVENT_ANTAL_IKKE_VIST_NEGERET_AENDRET = "AntalIkkeVistNegeret ændret";
	public static final String EVENT_ANTAL_IKKE_VIST_FRA_AENDRET = "AntalIkkeVistFra ændret";
	public static final String EVENT_ANTAL_IKKE_VIST_TIL_AENDRET = "AntalIkkeVistTil ændret";
	public static final String EVENT_TOTAL_ANTAL_AKTIV_AENDRET = "TotalAntalAktiv ændret";
	public static final String EVENT_TOTAL_ANTAL_NEGERET_AENDRET = "TotalAntalNegeret ændret";
	public static final String EVENT_TOTAL_ANTAL_FRA_AENDRET = "TotalAntalFra ændret";
	public static final String EVENT_TOTAL_ANTAL_TIL_AENDRET = "TotalAntalTil ændret";
	public static final String EVENT_MAX_LEVEL_AKTIV_AENDRET = "MaxLevelAktiv ændret";
	public static final String EVENT_MAX_LEVEL_AENDRET = "MaxLevel ændret";
	
	/** Et vilkårligt, brugervalgt navn til denne Grupperegel */
	private String navn;
	/** 'true', hvis Gruppens navn skal matche wildcard-filteret i <B>gruppeNavnWildcard</B> */
	private boolean gruppeNavnWildcardAktiv;
	/** 'true', hvis Gruppens navn <U>ikke</U> skal matche <B>gruppeNavnWildcard</B>, og omvendt.
	 * Hvis wildcard filteret er tomt, tages alle Grupper.
	 * */
	private boolean gruppeNavnWildcardNegeret;
	/** hvis gruppeNavnWildcardAktiv == true, accepteres kun Grupper med navne, der passer med dette wildcard-filter */
	private String gruppeNavnWildcard;
	
	/** hvis sand, opfylder Gruppen kun dette filters kriterie, hvis Gruppe.getAntalVist() ligger inden for
	 * antalVistFra - antalVistTil (eller uden for, hvis antalVistNegeret er sand).
	 */
	private boolean antalVistAktiv;
	/**
	 * When true, the range test is inverted: counts outside antalVistFra..antalVistTil pass and
	 * counts inside fail.
	 */
	private boolean antalVistNegeret;
	/**
	 * Both bounds are inclusive. If Fra is larger than Til, every count falls outside the range.
	 */
	private int antalVistFra;//minimum
	private int antalVistTil;//maximum
	
	/** hvis sand, opfylder Gruppen kun dette filters kriterie, hvis Gruppe.getAntalIkkeVist() ligger inden for
	 * antalIkkeVistFra - antalIkkeVistTil (eller uden for, hvis antalIkkeVistNegeret er sand).
	 */
	private boolean antalIkkeVistAktiv;
	/**
	 * Same scheme as the antalVist fields, tested against getAntalIkkeVist.
	 */
	private boolean antalIkkeVistNegeret;
	private int antalIkkeVistFra;//minimum
	private int antalIkkeVistTil;//maximum
	
	/**
	 * Same scheme again for getTotalAntal: enabled by totalAntalAktiv, inverted by
	 * totalAntalNegeret, with inclusive bounds totalAntalFra..totalAntalTil.
	 */
	private boolean totalAntalAktiv;
	private boolean totalAntalNegeret;
	private int totalAntalFra;//minimum
	private int totalAntalTil;//maximum
	
	/** Hvis aktiv, udelukkes Grupper med level større end *maxLevel */
	private boolean maxLevelAktiv;
	/**
	 * Inclusive upper limit: a group whose level equals maxLevel still passes. There is no
	 * negation flag for this criterion.
	 */
	private int maxLevel;
	private static final long serialVersionUID = 4030548752689444287L;

	//-----------------------------------------------------------------------------------------------------------
	//Filtrerende Program logik
	//-----------------------------------------------------------------------------------------------------------

	public boolean opfylderGruppeFilteret(GruppeInterface gi)
	{
		// The name test runs only when it is enabled and the wildcard is non-null and non-empty,
		// so an active but empty wildcard accepts every name.
		if(gruppeNavnWildcardAktiv && 
			gruppeNavnWildcard!=null && 
			!gruppeNavnWildcard.equals("")) {
			// Rejects when the negation flag equals the match result. With negation off, a name
			// that does not match fails; with negation on, a name that matches fails. For example,
			// a name matching the wildcard passes with negation off and is rejected with negation
			// on.
			if(gruppeNavnWildcardNegeret==StringUtil.doesStringMatchMultiWildcard(gi.getNavn(), gruppeNavnWildcard, false))
				return(false);
		}
		
		//En dirty Gruppe accepteres, så snart et af antalskriterierne er aktivt
		if(gi.isEntitetDirty()) {
			// This check runs after the name test, so a dirty group can still fail on its name.
			// When any count criterion is active, the dirty group skips all three range tests and
			// the maxLevel test. A dirty group with no count criterion active falls through to the
			// normal checks.
			if(antalVistAktiv || antalIkkeVistAktiv || totalAntalAktiv) {
				return(true);
			}
		}
			
		if(antalVistAktiv) {
			int atal = gi.getAntalVist();
			// True when the count lies outside the inclusive range. Example: Fra 2, Til 5, count 7
			// gives true. With negation off, false differs from true and the group is rejected;
			// with negation on, the values are equal and the group passes.
			boolean vistRangeInvalid = atal<antalVistFra || atal>antalVistTil;
			if(antalVistNegeret!=vistRangeInvalid)
				return(false);
		}
		
		if(antalIkkeVistAktiv) {
			int atal = gi.getAntalIkkeVist();
			// Same test against getAntalIkkeVist and its own bounds; only the variable name is
			// reused from the block above.
			boolean vistRangeInvalid = atal<antalIkkeVistFra || atal>antalIkkeVistTil;
			if(antalIkkeVistNegeret!=vistRangeInvalid)
				return(false);
		}
		
		if(totalAntalAktiv) {
			int atal = gi.getTotalAntal();
			// Same test once more against getTotalAntal and the total bounds.
			boolean vistRangeInvalid = atal<totalAntalFra || atal>totalAntalTil;
			if(totalAntalNegeret!=vistRangeInvalid)
				return(false);
		}
		
		if(maxLevelAktiv) {
			if(gi.getLevel()>maxLevel) {
				return(false);
			}
		}
		
		// Reached only when every enabled criterion passed. If no criterion is enabled, every
		// group matches.
		return(true);
	}

	//-----------------------------------------------------------------------------------------------------------
	//GUI logik 
	//-----------------------------------------------------------------------------------------------------------

	public String getNavn(){ return(navn); }
	
	/** Sætter nuværende objekts navn til **nyt */
	public void setNavn(String nyt)
	{
		// The early return needs a non-null current name. While navn is null, every call assigns
		// and fires, even when nyt is also null.
		if(navn!=null && navn.equals(nyt))
			return;
		navn=nyt;
		fireActionListeners(EVENT_NAVN_AENDRET);
		return;
	}
	
	/** Sætter nuværende objekts gruppeNavnWildcardAktiv til **nyt */
	public void setGruppeNavnWildcardAktiv(boolean nyt)
	{
		// Every setter below follows the same pattern: an equal value returns early so listeners
		// hear only of real changes; otherwise the field is stored and its own event constant is
		// fired.
		if(gruppeNavnWildcardAktiv==nyt)
			return;
		gruppeNavnWildcardAktiv=nyt;
		fireActionListeners(EVENT_GRUPPE_NAVN_WILDCARD_AKTIV_AENDRET);
		return;
	}
	public boolean getGruppeNavnWildcardAktiv() { return(gruppeNavnWildcardAktiv); }
	
	/** Sætter nuværende objekts gruppeNavnWildcardNegeret til **nyt */
	public void setGruppeNavnWildcardNegeret(boolean nyt)
	{
		if(gruppeNavnWildcardNegeret==nyt)
			return;
		gruppeNavnWildcardNegeret=nyt;
		fireActionListeners(EVENT_GRUPPE_NAVN_WILDCARD_NEGERET_AENDRET);
		return;
	}
	public boolean getGruppeNavnWildcardNegeret() { return(gruppeNavnWildcardNegeret); }

	/** Sætter nuværende objekts gruppeNavnWildcard til **nyt. En tom streng gemmes som null, 
	 * idet dette medfører at filtret accepterer alle navne.
	 */
	public void setGruppeNavnWildcard(String nyt)
	{
		// The value is normalised before the comparison, so replacing null with an empty string
		// counts as no change and fires nothing.
		String nytFilter=Opsaetning.nullIfEmptyString(nyt);
		if(StringUtil.stringEquals(gruppeNavnWildcard, nytFilter))
			return;
		gruppeNavnWildcard=nytFilter;
		fireActionListeners(EVENT_GRUPPE_NAVN_WILDCARD_AENDRET);
		return;
	}
	public String getGruppeNavnWildcard() { return(gruppeNavnWildcard); }

	public void setAntalVistAktiv(boolean nyt)
	{
		if(antalVistAktiv==nyt)
			return;
		antalVistAktiv=nyt;
		fireActionListeners(EVENT_ANTAL_VIST_AKTIV_AENDRET);
		return;
	}
	public boolean getAntalVistAktiv() { return(antalVistAktiv); }

	public void setAntalVistNegeret(boolean nyt)
	{
		if(antalVistNegeret==nyt)
			return;
		antalVistNegeret=nyt;
		fireActionListeners(EVENT_ANTAL_VIST_NEGERET_AENDRET);
		return;
	}
	public boolean getAntalVistNegeret() { return(antalVistNegeret); }

	public void setAntalVistFra(int nyt)
	{
		if(antalVistFra==nyt)
			return;
		antalVistFra=nyt;
		fireActionListeners(EVENT_ANTAL_VIST_FRA_AENDRET);
		return;
	}
	public int getAntalVistFra(){ return(antalVistFra); }

	public void setAntalVistTil(int nyt)
	{
		if(antalVistTil==nyt)
			return;
		antalVistTil=nyt;
		fireActionListeners(EVENT_ANTAL_VIST_TIL_AENDRET);
		return;
	}
	public int getAntalVistTil(){ return(antalVistTil); }


	public void setAntalIkkeVistAktiv(boolean nyt)
	{
		if(antalIkkeVistAktiv==nyt)
			return;
		antalIkkeVistAktiv=nyt;
		fireActionListeners(EVENT_ANTAL_IKKE_VIST_AKTIV_AENDRET);
		return;
	}
	public boolean getAntalIkkeVistAktiv() { return(antalIkkeVistAktiv); }

	public void setAntalIkkeVistNegeret(boolean nyt)
	{
		if(antalIkkeVistNegeret==nyt)
			return;
		antalIkkeVistNegeret=nyt;
		fireActionListeners(EVENT_ANTAL_IKKE_VIST_NEGERET_AENDRET);
		return;
	}
	public boolean getAntalIkkeVistNegeret() { return(antalIkkeVistNegeret); }

	public void setAntalIkkeVistFra(int nyt)
	{
		if(antalIkkeVistFra==nyt)
			return;
		antalIkkeVistFra=nyt;
		fireActionListeners(EVENT_ANTAL_IKKE_VIST_FRA_AENDRET);
		return;
	}
	public int getAntalIkkeVistFra(){ return(antalIkkeVistFra); }

	public void setAntalIkkeVistTil(int nyt)
	{
		if(antalIkkeVistTil==nyt)
			return;
		antalIkkeVistTil=nyt;
		fireActionListeners(EVENT_ANTAL_IKKE_VIST_TIL_AENDRET);
		return;
	}
	public int getAntalIkkeVistTil(){ return(antalIkkeVistTil); }

	public void setTotalAntalAktiv(boolean nyt)
	{
		if(totalAntalAktiv==nyt)
			return;
		totalAntalAktiv=nyt;
		fireActionListeners(EVENT_TOTAL_ANTAL_AKTIV_AENDRET);
		return;
	}
	public boolean getTotalAntalAktiv() { return(totalAntalAktiv); }

	public void setTotalAntalNegeret(boolean nyt)
	{
		if(totalAntalNegeret==nyt)
			return;
		totalAntalNegeret=nyt;
		fireActionListeners(EVENT_TOTAL_ANTAL_NEGERET_AENDRET);
		return;
	}
	public boolean getTotalAntalNegeret() { return(totalAntalNegeret); }

	public void settotalAntalFra(int nyt)
	{
		if(totalAntalFra==nyt)
			return;
		totalAntalFra=nyt;
		fireActionListeners(EVENT_TOTAL_ANTAL_FRA_AENDRET);
		return;
	}
	public int getTotalAntalFra(){ return(totalAntalFra); }

	public void setTotalAntalTil(int nyt)
	{
		if(totalAntalTil==nyt)
			return;
		totalAntalTil=nyt;
		fireActionListeners(EVENT_TOTAL_ANTAL_TIL_AENDRET);
		return;
	}
	public int getTotalAntalTil(){ return(totalAntalTil); }
	
	public void setMaxLevelAktiv(boolean nyt)
	{
		if(maxLevelAktiv==nyt)
			return;
		maxLevelAktiv=nyt;
		fireActionListeners(EVENT_MAX_LEVEL_AKTIV_AENDRET);
		return;
	}
	public boolean getMaxLevelAktiv() { return(maxLevelAktiv); }

	public void setMaxLevel(int nyt)
	{
		if(maxLevel==nyt)
			return;
		maxLevel=nyt;
		fireActionListeners(EVENT_MAX_LEVEL_AENDRET);
		return;
	}
	public int getMaxLevel() { return(maxLevel); }
	
	/** aflæser alle variable fra **fra til nuværende objekt */
	public void setFraFilter(GruppeFilter fra)
	{
		// Copies through setAlle rather than through the single setters, so a full copy fires at
		// most one EVENT_AENDRET. It fires none when every field already matches and the current
		// name is non-null. The private fields of fra can be read directly because it is the same
		// class.
		setAlle(
			fra.navn, 
			fra.gruppeNavnWildcardAktiv,
			fra.gruppeNavnWildcardNegeret,
			fra.gruppeNavnWildcard, 
			fra.antalVistAktiv,
			fra.antalVistNegeret,
			fra.antalVistFra, 
			fra.antalVistTil, 
			fra.antalIkkeVistAktiv, 
			fra.antalIkkeVistNegeret,
			fra.antalIkkeVistFra, 
			fra.antalIkkeVistTil, 
			fra.totalAntalAktiv, 
			fra.totalAntalNegeret,
			fra.totalAntalFra, 
			fra.totalAntalTil, 
			fra.maxLevelAktiv, 
			fra.maxLevel);
		return;
	}

	/** Sætter alle værdier på én gang og sender kun én hændelse, hvis noget er ændret. */
	public void setAlle(
		String nyNavn,
		boolean nyGruppeNavnWildcardAktiv, 
		boolean nyGruppeNavnWildcardNegeret,
		String nyWildcard,
		boolean nyAntalVistAktiv, boolean nyAntalVistNegeret, int nyAntalVistFra, int nyAntalVistTil,
		boolean nyAntalIkkeVistAktiv, boolean nyAntalIkkeVistNegeret, int nyAntalIkkeVistFra, int nyAntalIkkeVistTil,
		boolean nyToTAntalAktiv, boolean nyTotalAntalNegeret, int nyTotalAntalFra, int nyTotalAntalTil,
		boolean nyMaxLevelAktiv, int nyMaxLevel)
	{
		// An empty wildcard is turned into null first, as in setGruppeNavnWildcard, so the
		// equality check below treats empty and null alike.
		if(nyWildcard!=null && nyWildcard.length()==0)
			nyWildcard=null;
		// Returns without firing only when all eighteen fields equal their new values. A null
		// current name never counts as equal, so in that case the fields are always rewritten and
		// the event fired.
		if(navn!=null && navn.equals(nyNavn) &&
			gruppeNavnWildcardAktiv==nyGruppeNavnWildcardAktiv &&
			gruppeNavnWildcardNegeret==nyGruppeNavnWildcardNegeret &&
			StringUtil.stringEquals(gruppeNavnWildcard, nyWildcard) &&
			antalVistAktiv==nyAntalVistAktiv &&
			antalVistNegeret==nyAntalVistNegeret &&
			antalVistFra==nyAntalVistFra &&
			antalVistTil==nyAntalVistTil &&
			antalIkkeVistAktiv==nyAntalIkkeVistAktiv &&
			antalIkkeVistNegeret==nyAntalIkkeVistNegeret &&
			antalIkkeVistFra==nyAntalIkkeVistFra &&
			antalIkkeVistTil==nyAntalIkkeVistTil &&
			totalAntalAktiv==nyToTAntalAktiv &&
			totalAntalNegeret==nyTotalAntalNegeret &&
			totalAntalFra==nyTotalAntalFra &&
			totalAntalTil==nyTotalAntalTil &&
			maxLevelAktiv==nyMaxLevelAktiv &&
			maxLevel==nyMaxLevel)
		{
			return;
		}
		
		// A null nyNavn is stored as null, because new String(null) throws NullPointerException.
		// Otherwise the field gets its own String instance, not the caller's.
		navn= nyNavn==null ? null : new String(nyNavn);
		gruppeNavnWildcardAktiv=nyGruppeNavnWildcardAktiv;
		gruppeNavnWildcardNegeret=nyGruppeNavnWildcardNegeret;
		gruppeNavnWildcard=nyWildcard;
		antalVistAktiv=nyAntalVistAktiv;
		antalVistNegeret=nyAntalVistNegeret;
		antalVistFra=nyAntalVistFra;
		antalVistTil=nyAntalVistTil;
		antalIkkeVistAktiv=nyAntalIkkeVistAktiv;
		antalIkkeVistNegeret=nyAntalIkkeVistNegeret;
		antalIkkeVistFra=nyAntalIkkeVistFra;
		antalIkkeVistTil=nyAntalIkkeVistTil;
		totalAntalAktiv=nyToTAntalAktiv;
		totalAntalNegeret=nyTotalAntalNegeret;
		totalAntalFra=nyTotalAntalFra;
		totalAntalTil=nyTotalAntalTil;
		maxLevelAktiv=nyMaxLevelAktiv;
		maxLevel=nyMaxLevel;
		// One combined event replaces the eighteen per-field events. A listener that reacts only
		// to a per-field constant is not told about changes made here.
		fireActionListeners(EVENT_AENDRET);
		return;
	}

	/** Om gruppeFilter var defineret via plugin; et GruppeFilter er altid brugerdefineret.
	 * 
	 */
	public boolean pluginDefineret() { return(false); }

}//GruppeFilter
