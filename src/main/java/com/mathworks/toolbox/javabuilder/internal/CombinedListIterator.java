/*
 * Walks two list iterators as one sequence. It starts on the first iterator, switches `iCurrent`
 * to the second once the first runs out during `next()`, and switches back when `previous()`
 * exhausts the second. `add`, `remove` and `set` always act on whichever iterator is current.
 * Positions in the second half are offset by the first iterator's `nextIndex()`.
 */
package com.mathworks.toolbox.javabuilder.internal;

import java.util.ListIterator;

/**
 * CombinedListIterator is a helper class used for CombinedList.listIterator(),
 * but is not required as part of the public interface of CombinedList.
 */
class CombinedListIterator implements ListIterator<Object> {

  private ListIterator<Object> iFirst;
  private ListIterator<Object> iSecond;
  /**
   * Always one of `iFirst` or `iSecond`. The identity comparisons below depend on this to tell
   * which half the cursor is in.
   */
  private ListIterator<Object> iCurrent;
  
  public CombinedListIterator(ListIterator<Object> lhsList,
                              ListIterator<Object> rhsList) {
    iFirst  = lhsList; 
    iSecond = rhsList;
    iCurrent = lhsList;
  }
  
  // Modification methods___________________________________________________

  public void add(Object o) {
    iCurrent.add(o);
  }

  public boolean hasNext() {
    if (iCurrent == iSecond)
      return iCurrent.hasNext();
    else
      return iFirst.hasNext() || iSecond.hasNext();
  }

  public boolean hasPrevious() {
    if (iCurrent == iFirst)
      return iCurrent.hasPrevious();
    else
      return iSecond.hasPrevious() || iFirst.hasPrevious();
  }

  public Object next() {
    if ((iCurrent == iFirst) && !iCurrent.hasNext())
      iCurrent = iSecond;

    return iCurrent.next();
  }

  public int nextIndex() {
    // Once the first half is exhausted, its `nextIndex()` equals its size. For example, a first
    // half of 3 with the second at 1 gives 4.
    if ((iCurrent == iSecond) || !iFirst.hasNext())
      return iSecond.nextIndex() + iFirst.nextIndex();
    else
      return iFirst.nextIndex();
  }

  public Object previous() {
    if ((iCurrent == iSecond) && !iCurrent.hasPrevious())
      iCurrent = iFirst;
    
    return iCurrent.previous();
  }

  public int previousIndex() {
    if ((iCurrent == iSecond) && iSecond.hasPrevious())
      return iSecond.previousIndex() + iFirst.nextIndex();
    else
      return iFirst.previousIndex();
  }

  public void remove() {
    iCurrent.remove();
  }

  public void set(Object o) {
    iCurrent.set(o);
  }
}
