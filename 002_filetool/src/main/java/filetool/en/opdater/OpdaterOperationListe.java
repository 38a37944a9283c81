package filetool.en.opdater;

import arcommon.event.ActionList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * En liste af opdaterOperatons.
 */
public class OpdaterOperationListe extends ActionList implements Serializable, Cloneable
{
    /** Interne opbevaring af elementerne i listen. */
    private ArrayList<AbstractOpdaterOperation> elementer = new ArrayList<AbstractOpdaterOperation>();
    
    /** Serial version UID. */
    private static final long serialVersionUID = -6077921969981585006L;

    /**
     * Hvor mange operationer er der i listen.
     * @return antallet af elemementer
     */
    public int size()
    {
        return elementer.size();
    }

    /**
     * Er den givne operation en del af listen?
     * @param o operation
     * @return true hvis operationen indgår i listen
     */
    public boolean contains(AbstractOpdaterOperation o)
    {
        synchronized (elementer)
        {
            return elementer.contains(o);
        }
    }

    /**
     * Tilføj den givne operation til listen.
     * @param o operation
     * @return true hvis operationen blev tilføj (altid, ellers exception)
     */
    public boolean add(AbstractOpdaterOperation o)
    {
        synchronized (elementer)
        {
            return elementer.add(o);
        }
    }

    /**
     * Fjern en operation fra listen.
     * @param o operation
     * @return true operationen blev fjernet
     */
    public boolean remove(AbstractOpdaterOperation o)
    {
        synchronized (elementer)
        {
            return elementer.remove(o);
        }
    }

    /**
     * Fjern operationen på det givne index.
     * @param index indeks
     * @return operationen som blev fjermet
     */
    public AbstractOpdaterOperation remove(int index)
    {
        synchronized (elementer)
        {
            return elementer.remove(index);
        }
    }
    
    /**
     * Find operationen på det givne indeks.
     * @param index indeks
     * @return operationen
     */
    public AbstractOpdaterOperation get(int index)
    {
        synchronized (elementer)
        {
            return elementer.get(index);
        }
    }
    
    /**
     * Byt om på operationerne på de to givne indeks.
     * @param index1 første indeks
     * @param index2 andet indeks
     * @return true swapning blev udført
     */
    public synchronized boolean swap(int index1, int index2)
    {
        synchronized (elementer)
        {
        // Equal or out-of-range indices give false and leave the order unchanged.
        if (   elementer != null 
            && index1 != index2
            && index1 >= 0 && index1 < elementer.size()
            && index2 >= 0 && index2 < elementer.size())
        {
            AbstractOpdaterOperation opdaterOperation1 = elementer.get(index1);
            AbstractOpdaterOperation opdaterOperation2 = elementer.get(index2);
            elementer.set(index1, opdaterOperation2);
            elementer.set(index2, opdaterOperation1);
            return true;
        }
        else
        {
            return false;
        }
        }
    }
    
  
    /**
     * Frakobel listens elementer
     */
    public void removeAll()
    {
        synchronized (elementer)
        {
            // The operations themselves are not disposed here, so call dispose first if they hold
            // references.
            elementer.clear();
        }
    }

    
    /**
     * Returner en kopi af elementerne.
     * @return Liste med opdaterOperation. 
     */
    public Iterator<AbstractOpdaterOperation> clonedIterator()
    {
        // The copy is made under the lock and iterated outside it, so later adds and removes
        // neither show up nor throw ConcurrentModificationException.
        ArrayList<AbstractOpdaterOperation> l = new ArrayList<AbstractOpdaterOperation>();
        synchronized (elementer)
        {
            l.addAll(elementer);
        }
        return l.iterator();
    }

    

    


    /**
     * Lav en kopi af objektet.
     */
    public Object clone()
    {
        // Each operation is cloned, so the copy shares no operation objects with this list. The
        // clones carry settings only and need init before they run.
        OpdaterOperationListe liste = new OpdaterOperationListe();
        synchronized (elementer)
        {
        for (AbstractOpdaterOperation opdaterOperationer : elementer)
        {
            liste.add((AbstractOpdaterOperation)opdaterOperationer.clone());
        }
        }
        return liste;
    }

    /**
     * Slet alle referencer.
     */
    public void dispose()
    {
        // Iterating a copy lets the list change while each operation is disposed.
        Iterator<AbstractOpdaterOperation> i = clonedIterator();
        while (i.hasNext())
        {
            i.next().dispose();

        }
    }

	@Override
	public String toString()
    {
		// Lists of fewer than 100 are shown whole. Longer lists show the first 100 entries, each
		// followed by a comma, then "...."; for example, 150 operations show 100 names.
		int maks = 100;
		String returnValue = "(en.list) (size=" + size() + ")  ";
		if (elementer.size() < maks)
		{
			returnValue += elementer.toString();
		}
		else
		{
			Iterator<AbstractOpdaterOperation> i = elementer.iterator();
			for (int j = 0; j < maks; j++)
			{
				AbstractOpdaterOperation element = i.next();
				returnValue += element.toString()  + ",";
			}
			returnValue += "....";
		}
		return returnValue; 
    }
}
