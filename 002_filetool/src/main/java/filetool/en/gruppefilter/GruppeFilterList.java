/*
 * Keeps an ordered list of group rules of any AbstractGruppeFilter kind and fires an event after
 * each add, remove or swap. The backing list may be null: remove sets it to null when it becomes
 * empty and add recreates it, so most methods check for null first. Custom serialization writes
 * only the filters whose pluginDefineret returns false. A stored and restored list therefore holds
 * only user-made rules, in their original order.
 */
package filetool.en.gruppefilter;

import arcommon.event.ActionList;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

/** Liste med grupperegler (AbstractGruppeFilter).
 */
public class GruppeFilterList extends ActionList implements Serializable
{
	private static final long serialVersionUID = 5904456694938745034L;

	public static final String EVENT_ADD = "Add";
	public static final String EVENT_REMOVE = "Remove";
	public static final String EVENT_SWAP = "Swap";

	private ArrayList<AbstractGruppeFilter> gruppeFiltre = new ArrayList<AbstractGruppeFilter>();
	
	public int size()
	{
		if(gruppeFiltre==null) return(0);
		return(gruppeFiltre.size());
	}
	
	/** Returnerer filtret med nummer **nummer i listen */
	public AbstractGruppeFilter get(int nummer)
	{
		// Unlike size and contains, this method treats an emptied list, stored as null, as an
		// error.
		if(gruppeFiltre==null) throw (new RuntimeException("gruppeFiltre == null"));
		return(gruppeFiltre.get(nummer));
	}
	
	/** Returnerer 'true', såfremt **filter findes i listen */
	public boolean contains(AbstractGruppeFilter filter)
	{
		if(gruppeFiltre==null)
			return(false);
		return(gruppeFiltre.contains(filter));
	}
	
	/** Tilføjer **filter sidst i listen */
	public void add(AbstractGruppeFilter filter) {
		// Appends by delegating with an index equal to the current size, or 0 when the list is
		// null, so the event is fired in one place.
		int index = 0;
		if(gruppeFiltre!=null)
			index=gruppeFiltre.size();
		add(index, filter);
	}
	
	/** Indsætter **filter på plads **index i listen */
	public void add(int index, AbstractGruppeFilter filter)
	{
		if(gruppeFiltre==null)
			gruppeFiltre= new ArrayList<AbstractGruppeFilter>();
		gruppeFiltre.add(index, filter);
		// The whole list, not the added filter, is passed as the first argument of the event.
		fireActionListeners(gruppeFiltre, 0, EVENT_ADD);
		return;
	}
	
	/** Fjerner filtret på plads **index; en tom liste sættes til null */
	public void remove(int index)
	{
		if(gruppeFiltre==null)
			return;
		AbstractGruppeFilter removedFilter = gruppeFiltre.remove(index);
		// Here the removed filter, not the list, is passed with the event.
		if(removedFilter!=null)
			fireActionListeners(removedFilter, 0, EVENT_REMOVE);
		// An emptied list is dropped to null; the other methods treat null as empty.
		if(gruppeFiltre.size()==0)
			gruppeFiltre=null;
		return;
	}

	/** Bytter om på filtrene på plads **index1 og **index2 */
	public void swap(int index1, int index2)
	{
		if(gruppeFiltre==null)
			gruppeFiltre= new ArrayList<AbstractGruppeFilter>();
		// Both elements are read before either is written, so they change places. Equal indices
		// leave the list unchanged but still fire EVENT_SWAP.
		AbstractGruppeFilter filter1=gruppeFiltre.get(index1);
		AbstractGruppeFilter filter2=gruppeFiltre.get(index2);
		gruppeFiltre.set(index2, filter1);
		gruppeFiltre.set(index1, filter2);
		fireActionListeners(gruppeFiltre, 0, EVENT_SWAP);
		return;
	}
	
	/** Plugin-definerede filtre serialiseres ikke */
	private void writeObject(ObjectOutputStream out) throws IOException {
	    // Builds a new list instead of writing gruppeFiltre, so the in-memory list keeps its
	    // plugin filters. A null list is written as an empty one.
	    ArrayList<AbstractGruppeFilter> konformerende = new ArrayList<AbstractGruppeFilter>();
		if(gruppeFiltre!=null)
		{
			for(int i=0; i<gruppeFiltre.size(); i++)
			{
				AbstractGruppeFilter filter=gruppeFiltre.get(i);
				if(!filter.pluginDefineret())
					konformerende.add(filter);
			}
		}
		out.writeObject(konformerende);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
	    // Reads back the list written above. It holds only non-plugin filters and is empty rather
	    // than null when nothing was stored.
	    gruppeFiltre = (ArrayList<AbstractGruppeFilter>)in.readObject();
	}

	public String toString() { if(gruppeFiltre==null) return("[]"); return(gruppeFiltre.toString()); }
}
