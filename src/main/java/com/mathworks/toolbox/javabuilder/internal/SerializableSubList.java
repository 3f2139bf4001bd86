package com.mathworks.toolbox.javabuilder.internal;

import java.io.Serializable;
import java.util.AbstractList;
import java.util.List;

/**
 * A view of the elements fromIndex (inclusive) to toIndex (exclusive) of a list, which, unlike
 * List.subList, is Serializable when the list is.
 */
class SerializableSubList extends AbstractList<Object> implements Serializable
{
    private final List<Object> fList;
    private final int fFrom;
    private final int fTo;

    @SuppressWarnings("unchecked")
    SerializableSubList(List list, int fromIndex, int toIndex)
    {
        if (fromIndex < 0 || toIndex > list.size() || fromIndex > toIndex)
            throw new IndexOutOfBoundsException("fromIndex: " + fromIndex + ", toIndex: " + toIndex);
        fList = list;
        fFrom = fromIndex;
        fTo = toIndex;
    }

    public Object get(int index)
    {
        if (index < 0 || index >= size())
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size());
        return fList.get(fFrom + index);
    }

    public int size()
    {
        return fTo - fFrom;
    }
}
