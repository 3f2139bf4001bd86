package sylera;

import com.mathworks.toolbox.javabuilder.pooling.Poolable;

import java.rmi.RemoteException;

/**
 * The Class1Remote is an interface to a remote instance of a Class1 class.
 * All methods defined here declare RemoteException.
 */

public interface Class1Remote extends Poolable
{
    /**
     * Calls the MATLAB function sylera.
     *
     * @param nargout Number of outputs to return.
     * @param rhs The inputs to the M function.
     * @return Array of length nargout containing the function outputs.
     */
    public Object[] sylera(int nargout, Object... rhs)
        throws RemoteException;
    /**
     * Disposes the associated remote object.
     */
    public void dispose() throws RemoteException;
}
