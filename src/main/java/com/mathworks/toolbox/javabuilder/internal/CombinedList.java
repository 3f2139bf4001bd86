package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.MWCellArray;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * Presents two lists as one: indices from 0 to the first size minus one read the first half, and
 * the rest read the second. The size is recomputed on each call, so a change made to a passed-in
 * list through its own reference shows up here.
 */
public class CombinedList extends AbstractList<Object> implements Serializable {

    private List<Object> iFirst;
    private List<Object> iSecond;

    /**
     * Wrap the given object in a list. If the given object is a list, then it is
     * returned, otherwise a new list is produced. If the object happens to be an
     * array, then we'll turn that into a list.
     */
    @SuppressWarnings("unchecked")
    private static List<Object> asList(Object aObject) {
        // A list is held by reference, not copied, so writes through this view reach the caller's
        // list.
        if (aObject instanceof List)
            return (List<Object>)aObject;

        // Unroll arrays as part of the list, rather than leaving
        // a single member of the list as itself an array.
        if (aObject instanceof Object[])
            return Arrays.asList((Object[])aObject);

        if (aObject instanceof MWCellArray)
            return new ListAdapter<>(((MWCellArray)aObject).asList());

        // Any other value, null included, becomes a fixed-size one-element list. Add and remove on
        // such a half throw UnsupportedOperationException, as they do for array halves and for
        // ListAdapter.
        return asList(new Object[]{ aObject });

    }
  
  // Constructor taking two arbitrary pieces of data_________________________

  public CombinedList(Object lhsArg, Object rhsArg) {
    iFirst = asList(lhsArg);
    iSecond = asList(rhsArg);
  }
  
  // Private utility methods________________________________________________

  private List<Object> halfContaining(int index) {
    // An index equal to the first size falls in the second half, so add at that index inserts at
    // the front of the second list. Example: with a first half of size 3, index 4 maps to
    // second.get(1).
    return index < iFirst.size() ? iFirst : iSecond;
  }
  
  private int indexWithinHalf(int index) {
    return index < iFirst.size() ? index : index - iFirst.size();
  }
  
  // Accessor and mutator methods___________________________________________

  public Object get(int index) {
    return halfContaining(index).get(indexWithinHalf(index));
  }

  public Object set(int index, Object aObject) {
    return halfContaining(index).set(indexWithinHalf(index), aObject);
  }

  public void add(int index, Object aObject) {
    halfContaining(index).add(indexWithinHalf(index), aObject);
  }

  public Object remove(int index) {
    return halfContaining(index).remove(indexWithinHalf(index));
  }

  public int size() {
    return iFirst.size() + iSecond.size();
  }
  
  // Iterator methods_______________________________________________________

  @Override
  public ListIterator<Object> listIterator() {
    return new CombinedListIterator(iFirst.listIterator(),
                                    iSecond.listIterator());
  }
    
  private static class ListAdapter<T> extends AbstractList<Object> {

        private List<T> iInnerList;

        public ListAdapter(List<T> aInnerList) {
            iInnerList = aInnerList;
        }

        @Override
        public Object get(int index) {
            return iInnerList.get(index);
        }

        @Override
        public Object set(int index, Object element) {
            return iInnerList.set(index, (T)element);
        }

        @Override
        public int size() {
            return iInnerList.size();
        }

    }

}
