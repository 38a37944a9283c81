/*
 * Lists what a group must offer for GruppeFilter to test it: name, dirty flag, three counts, level
 * and an element iterator.
 */
package filetool.en.gruppefilter;

import filetool.en.FileToolElement;

import java.util.Iterator;

public interface GruppeInterface
{
	public String getNavn();
	public boolean isEntitetDirty();
	public int getAntalVist();
	public int getAntalIkkeVist();
	public int getTotalAntal();
	public int getLevel();
	public Iterator<FileToolElement> iterator();
}
