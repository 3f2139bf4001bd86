package com.mathworks.toolbox.javabuilder.internal;

/**
 * This class is for <b>internal use only</b>.  It is an implementation
 * of pointers that can be stored in Objects and retrieved.
 * Protected member functions allow subclasses to adjust accessibility.
 */
public class NativePtr {

   /**
    * Wraps 0; the protected no-argument constructor copies this value.
    */
   public static final NativePtr NULL = new NativePtr(0);  
    
    /**
     * Initialized memory location to NULL.
     */
    protected NativePtr()
    {
        fValue = NULL.fValue;
    }
    
    /**
     * Initializes memory location with the specified value.
     */
    public NativePtr(long value) {
        fValue = value;
    }
    
    /**
     * Initializes memory location with the value of
     * another memory location.
     */
    public NativePtr(NativePtr value) {
        fValue = value.get();
    }
    
    public boolean equals(Object other) {
        // Equality compares only the stored value, so distinct instances holding the same value,
        // including subclass instances, are equal.
        return other != null && other instanceof NativePtr && this.get()==((NativePtr)other).get();
    }
    
    public int hashCode() {
        long val = get();
        // Folds the high 32 bits into the low 32 bits; for example 0x100000001 XOR 0x1 is
        // 0x100000000, which truncates to 0.
        return (int) (val ^ (val>>32));
    }
    
    
    /**
     * Sets a protected field to the value of
     * another field.
     */
    protected void set(NativePtr value) {
        // Copies the value, so later changes to the argument do not affect this pointer.
        fValue = value.get();
    }
    
    /**
     * Returns the protected field.
     */
    protected long get() {
        return fValue;
    }
    
    /**
     * Holds the pointer value. This value is
     * private; it is read and set through the
     * protected get and set methods.
     */
    private transient long fValue;
    
}
