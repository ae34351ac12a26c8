/*
 * A FieldReader that can only read object fields: a Wrapper value is turned into its toVector
 * result, any other value comes back unchanged and null stays null. It accepts every object in
 * isTracked and does nothing in endTracking. Each primitive and String reader throws
 * UnsupportedOperationException, so callers may route only object reads to it.
 */
package com.valbedor.lido.internal.fieldstate;

import com.valbedor.lido.internal.state.ManagedStateManager;
import com.valbedor.lido.internal.wrappers.Wrapper;

import javax.jdo.spi.PersistenceCapable;

public class UnsupportedFieldAccessor implements FieldReader{
    /**
     * The wrapper and fieldNumber arguments are ignored; the failed cast is how a value that is
     * not a Wrapper is recognised and passed through.
     */
    public Object readObject(Object wrapper, int fieldNumber, Object value) {
        if(value == null) return null;
        try{
            Wrapper w = (Wrapper) value;
            return w.toVector();
        }catch(ClassCastException exc){
           return value;
        }
    }

    /**
     * Returns true for any input, even null, so a walk using this reader is never stopped at the
     * tracking check.
     */
    public boolean isTracked(ManagedStateManager paramManagedStateManager, PersistenceCapable paramPersistenceCapable) {
        return true;
    }

    public void endTracking(ManagedStateManager paramManagedStateManager, PersistenceCapable paramPersistenceCapable) {

    }

    /**
     * Each typed reader below fails instead of returning a default value.
     */
    public boolean readBoolean(Object wrapper, int fieldNumber) {
        throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public char readChar(Object wrapper, int fieldNumber) {
          throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public byte readByte(Object wrapper, int fieldNumber) {
         throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public short readShort(Object wrapper, int fieldNumber) {
         throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public int readInt(Object wrapper, int fieldNumber) {
         throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public long readLong(Object wrapper, int fieldNumber) {
         throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public float readFloat(Object wrapper, int fieldNumber) {
         throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public double readDouble(Object wrapper, int fieldNumber) {
         throw new UnsupportedOperationException("This method should not be used on this class");
    }

    public String readString(Object wrapper, int fieldNumber) {
         throw new UnsupportedOperationException("This method should not be used on this class");
    }
}
