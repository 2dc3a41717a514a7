/*
 * Represents one section of a dex file, with behavior chosen by cstType. STRING keeps a sorted map
 * from CstString to StringIdItem, METHOD_HANDLE keeps a sorted map from CstMethodHandle to
 * MethodHandleItem, and any other value holds a single HeaderItem. The intern methods call
 * throwIfPrepared, while get and indexOf call throwIfNotPrepared. Items are therefore added first;
 * orderItems numbers them in key order, and lookups come afterward.
 */
package com.android.dx.dex.file;

import com.android.dx.rop.cst.Constant;
import com.android.dx.rop.cst.CstMethodHandle;
import com.android.dx.rop.cst.CstString;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Header section.
 */
public final class HeaderSection extends UniformItemSection {

    /**
     * Type codes that select a mapped section; any other cstType gives the single-header variant.
     */
    private static final int STRING  = 2;
    private static final int METHOD_HANDLE  = 1;

    /**
     * Declared as Object because it holds either a TreeMap or an immutable one-element List; each
     * method casts it according to cstType.
     */
    public final Object list;

    public final int cstType;

    public HeaderSection(DexFile file, int cstType) {
        // Name and alignment come from static helpers because super must run before any field is
        // set. Example: METHOD_HANDLE gives "method_handles" with alignment 8, STRING gives
        // "string_ids" with 4, and other codes give null with 4.
        super(sectionName(cstType), file, sectionAlignment(cstType));
        this.cstType = cstType;
        switch (cstType) {
            case STRING: {
                // A TreeMap keeps keys in their natural order, so the indexes from orderItems
                // follow the order of the constants, not the order of insertion.
                list = new TreeMap<CstString, StringIdItem>();
                break;
            }
            case METHOD_HANDLE: {
                list = new TreeMap<CstMethodHandle, MethodHandleItem>();
                break;
            }
            default: {
                final HeaderItem header = new HeaderItem();
                // The header's index is fixed here because orderItems does nothing for this
                // variant.
                header.setIndex(0);
                list = Collections.singletonList((IndexedItem) header);
                break;
            }
        }
    }

    /**
     * Gets the section name for  the given section kind.
     *
     * @param cstType kind of  section
     * @return the  section  name, or {@code null} for the header section
     */
    private static String sectionName(int cstType) {
        switch (cstType) {
            case STRING: {
                return "string_ids";
            }
            case METHOD_HANDLE: {
                return "method_handles";
            }
        }
        return null;
    }

    private static int sectionAlignment(int cstType) {
        return cstType == METHOD_HANDLE ? 8 : 4;
    }

    /** {@inheritDoc} */
    @Override
    public Collection<? extends Item> items() {
        switch (cstType) {
            case STRING:
            case METHOD_HANDLE: {
                final TreeMap map = (TreeMap) list;
                // values() is a live view in key order, so it reflects items interned after this
                // call.
                return map.values();
            }
            default: {
                final List l = (List) list;
                return l;
            }
        }
    }

    /**
     * @return the item  for the passed constant
     */
    public  IndexedItem get(Constant cst) {
        // Both branches reject null, require the section to be prepared, and throw
        // IllegalArgumentException for a constant that was never interned. A cst of the wrong
        // constant class makes its cast throw ClassCastException.
        switch (cstType) {
            case METHOD_HANDLE: {
                Objects.requireNonNull(cst, "cst == null");
                throwIfNotPrepared();
                final TreeMap map = (TreeMap) list;
                final IndexedItem result = (IndexedItem) map.get((CstMethodHandle) cst);
                if (result == null) {
                    throw new IllegalArgumentException("not found");
                }
                return result;
            }
            default: {
                Objects.requireNonNull(cst, "cst == null");
                throwIfNotPrepared();
                final TreeMap map = (TreeMap) list;
                final IndexedItem result = (IndexedItem) map.get((CstString) cst);
                if (result == null) {
                    throw new IllegalArgumentException("not found");
                }
                return result;
            }
        }
    }

    /**
     * @return the index  of the passed item
     */
    public int indexOf(CstString cstString) {
        // Returns the index that orderItems assigned, so it is meaningful only for a STRING
        // section after ordering.
        Objects.requireNonNull(cstString, "string == null");
        throwIfNotPrepared();
        final TreeMap map = (TreeMap) list;
        final StringIdItem item = (StringIdItem) map.get(cstString);
        if (item == null) {
            throw new IllegalArgumentException("not found");
        }
        return item.getIndex();
    }

    /**
     * Assigns each item of a mapped section its index in sorted order.
     */
    @Override
    public void orderItems() {
        // One counter numbers the values in map order, so indexes run from 0 to n-1; three
        // interned strings get 0, 1 and 2. For the header variant no case matches and nothing
        // changes.
        int index = 0;
        switch (cstType) {
            case STRING: {
                final TreeMap<CstString, StringIdItem> map = (TreeMap) list;
                for (StringIdItem stringIdItem : map.values()) {
                    stringIdItem.setIndex(index);
                    index++;
                }
                break;
            }
            case METHOD_HANDLE: {
                final TreeMap<CstMethodHandle, MethodHandleItem> map = (TreeMap) list;
                for (MethodHandleItem methodHandleItem : map.values()) {
                    methodHandleItem.setIndex(index);
                    index++;
                }
                break;
            }
        }
    }

    /**
     * Interns a method handle, adding a new MethodHandleItem if the
     * passed method handle has not been interned yet.
     */
    public synchronized void intern(CstMethodHandle methodHandle) {
        // The null check comes before throwIfPrepared, so a null argument is reported the same way
        // whether or not the section is prepared.
        if (methodHandle == null) {
            throw new NullPointerException("methodHandle == null");
        }

        throwIfPrepared();
        final TreeMap<CstMethodHandle, MethodHandleItem> map = (TreeMap) list;
        // On a duplicate handle the existing item is kept and nothing is added, so each handle
        // maps to exactly one MethodHandleItem.
        MethodHandleItem stringIdItem = map.get(methodHandle);
        if (stringIdItem == null) {
            stringIdItem = new MethodHandleItem(methodHandle);
            map.put(methodHandle, stringIdItem);
        }
    }

    /**
     * Interns a string, returning an instance of StringIdItem if the
     * passed string is unique or the interned instance if the string
     * has already been interned.
     */
    public StringIdItem intern(CstString string) {
        // The item is built outside the lock. If the string is already interned, this new item is
        // discarded and the stored instance is returned, so callers share one item per string.
        StringIdItem result = new StringIdItem(string);

        // Locks on this, the same monitor that the synchronized method-handle intern uses.
        synchronized (this) {
            throwIfPrepared();
            final TreeMap<CstString, StringIdItem> map = (TreeMap) list;
            CstString wrapped = result.value;
            StringIdItem found = map.get(wrapped);
            if (found != null) {
                result = found;
            } else {
                map.put(wrapped, result);
            }
        }

        return result;
    }
}
