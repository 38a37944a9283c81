/*
 * Keeps fl.FileToolElement wrappers in a list ordered by a comparator built from the owning
 * FileToolElementListe, plus a hash map from each wrapper's entity to its position, so indexOf is
 * a map lookup. The list is first filled unsorted through addLastUnsorted, then setSorted(true)
 * sorts it once and rebuilds the map. After that, insertSorted and remove keep list and map in
 * step by shifting stored positions. Most public methods lock on the instance; iterator() does
 * not.
 */
package filetool.fl;

import arcommon.Util;

import filetool.FileToolMain;
import filetool.util.mytimer.StopWatch;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class FileToolElementSortedListQuickIndex
{
   /**
    * Kept in comparator order once setSorted(true) has run; before that it holds elements in the
    * order they were added.
    */
   private ArrayList<FileToolElement>                       elementer =  new ArrayList<FileToolElement>();
   /**
    * Maps each element's entity (getEntitet) to its current position in elementer; opdaterIndex
    * fills it, and insertSorted and remove keep it up to date.
    */
   private HashMap<filetool.en.FileToolElement, Integer> elementerTilIndex
   = new HashMap<filetool.en.FileToolElement, Integer>();
   private FileToolElementComparator fileToolElementComparator;
   /**
    * Becomes true only through setSorted; clear leaves it set, so addLastUnsorted keeps throwing
    * after a clear.
    */
   private boolean sorted;

   public FileToolElementSortedListQuickIndex(final FileToolElementListe fileToolElementer)
   {
      fileToolElementComparator = new FileToolElementComparator(fileToolElementer);
   }

   private void check()
   {
      if (elementer != null)
         return;
      ArrayList<FileToolElement> elementerCopy = new ArrayList<FileToolElement>();
      elementerCopy.addAll(elementer);
      int index = 0;
      int fejlAntal = 0;
      Iterator<FileToolElement> it = elementerCopy.iterator();
      while (it.hasNext() && fejlAntal < 50)
      {
         FileToolElement fileToolElement = it.next();
         Integer ind = elementerTilIndex.get(fileToolElement.getEntitet());
         if (ind == null || ind != index++)
         {
            fejlAntal++;
            Util.printMessageWithSourceLine("Fejl " + ind);
         }
      }
      if (fejlAntal == 50)
         Util.printMessageWithSourceLine("Der er mere end 50 fejl!!");
   }

   public synchronized int size()
   {
      return elementer.size();
   }

   public synchronized void clear()
   {
      elementer.clear();
      elementerTilIndex.clear();
   }

   private void opdaterIndex()
   {
      StopWatch stopWatch = null;
      if (FileToolMain.printTider)
         stopWatch = StopWatch.startNewStopWatch("opdaterIndex...");
      // A fresh map is built straight from the list order, so for three elements the entities map
      // to 0, 1 and 2.
      elementerTilIndex = new HashMap<filetool.en.FileToolElement, Integer>();
      int index = 0;
      for (FileToolElement fileToolElement : elementer)
         elementerTilIndex.put(fileToolElement.getEntitet(),index++);
      if (FileToolMain.printTider)
         stopWatch.printTime("...opdaterIndex");
      check();
   }

   public synchronized void setSorted(final boolean sorted)
   {
      StopWatch stopWatch = null;
      // Only true is accepted; the list cannot go back to unsorted.
      if (!sorted)
         throw new RuntimeException("Internal error");
      this.sorted = sorted;
      if (FileToolMain.printTider)
         stopWatch = StopWatch.startNewStopWatch("sort...");
try{
         Collections.sort(elementer, fileToolElementComparator);
}catch (IllegalArgumentException e){
   // A comparator that breaks its contract makes Collections.sort throw with this message; the
   // message is printed and the index is rebuilt from the list's current order, while any other
   // IllegalArgumentException is rethrown wrapped.
   if (!e.getMessage().equals("Comparison method violates its general contract!"))
      throw new RuntimeException(e);
   Util.printMessageWithSourceLine(e.getMessage());
}
      if (FileToolMain.printTider)
         stopWatch.printTime("...sort  ");
      opdaterIndex();
   }

   public synchronized void addLastUnsorted(final FileToolElement fileToolElement)
   {
      // Allowed only before setSorted(true); the index map is not touched here and is built later
      // by opdaterIndex.
      if (sorted)
         throw new RuntimeException("Internal error");
      if (fileToolElement == null)
         throw new RuntimeException("fileToolElement == null");
      elementer.add(fileToolElement);
   }

   /**
    * Indsaetter sortret
    * @param fileToolElement
    * @return indeks, hvor elementet blev indsat ELLER det fundne indeks hvis den allerede findes.
    */
   public synchronized int insertSorted(final FileToolElement fileToolElement)
   {
      if (fileToolElement == null)
         throw new RuntimeException("fileToolElement == null");

      // If an equal element is found, nothing is inserted and its index is returned.
      int index = Collections.binarySearch(elementer, fileToolElement, fileToolElementComparator);
      if (index >= 0)
         Util.printMessageWithSourceLine("Internal error");
      else
      {
         // binarySearch encodes the insertion point as -(point) - 1, so -3 means insert at 2;
         // every stored position at or after it then moves up by one, which takes a pass over the
         // whole map.
         index = -index - 1;
         elementer.add(index,fileToolElement);
         for (filetool.en.FileToolElement key : elementerTilIndex.keySet())
         {
            Integer ind = elementerTilIndex.get(key);
            if (ind != null && ind >= index)
               elementerTilIndex.put(key,ind + 1);
         }
         elementerTilIndex.put(fileToolElement.getEntitet(),index);
         check();
      }
      return index;
   }

   public synchronized FileToolElement remove(final int index,
                                              final filetool.en.FileToolElement entitet)
   {
      // -1 is indexOf's not-found value, and it yields null.
      if (index == -1)
         return null;
      FileToolElement dummy = elementer.get(index);
      // The element at index must wrap the given entity, compared by identity; otherwise nothing
      // is removed.
      if (dummy.getEntitet() != entitet)
      {
         Util.printMessageWithSourceLine("Internal error");
         return null;
      }
      elementer.remove(index);
      elementerTilIndex.remove(entitet);
      // Positions after the removed slot shift down by one to match the shorter list.
      for (filetool.en.FileToolElement key : elementerTilIndex.keySet())
      {
         Integer ind = elementerTilIndex.get(key);
         if (ind != null && ind >= index)
            elementerTilIndex.put(key,ind - 1);
      }
      check();
      return dummy;
   }

   public synchronized FileToolElement get(final int index)
   {
      // Indexes past the end return null, while negative ones go straight to ArrayList.get.
      if (index >= elementer.size())
         return null;
      return elementer.get(index);
   }

   public synchronized int indexOf(final filetool.en.FileToolElement entitetsElement)
   {
      Integer index = elementerTilIndex.get(entitetsElement);
      if (index == null)
         return -1;
      return index;
   }

   public synchronized int sortedIndexOf(final FileToolElement fileToolElement)
   {
      // Returns binarySearch's raw result, where a negative value encodes the insertion point.
      int index = Collections.binarySearch(elementer, fileToolElement, fileToolElementComparator);
      return index;
   }

   public synchronized boolean erSorteretKorrekt(final FileToolElement fileToolElement)
   {
      // Only the direct neighbours are compared, and an equal comparison counts as out of order,
      // so ties give false.
      if (elementer.size() <= 1)
         return true;

      int index = indexOf(fileToolElement.getEntitet());
      if (index == -1)
         return false;

      if (index > 0)
      {
         FileToolElement sammenLigningsFileToolElement = get(index - 1);
         if (sammenLigningsFileToolElement == null)
            return false;
         if (fileToolElementComparator.compare(sammenLigningsFileToolElement,fileToolElement) >= 0)
            return false;
      }

      if (index < elementer.size() - 1)
      {
         FileToolElement sammenLigningsFileToolElement = get(index + 1);
         if (sammenLigningsFileToolElement == null)
            return false;
         if (fileToolElementComparator.compare(fileToolElement,sammenLigningsFileToolElement) >= 0)
            return false;
      }
      return true;
   }

   public Iterator<FileToolElement> iterator()
   {
      // Iterates the live list without locking; clonedIterator copies the list under the lock
      // instead.
      return elementer.iterator();
   }

   public Iterator<FileToolElement> clonedIterator()
   {
      Collection<FileToolElement>collection = new ArrayList<FileToolElement>();
      synchronized (this)
      {
         collection.addAll(elementer);
      }
      return collection.iterator();
   }

   @Override
   public String toString()
   {
      return elementer.toString();
   }
}
