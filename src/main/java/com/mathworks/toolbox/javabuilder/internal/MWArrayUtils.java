package com.mathworks.toolbox.javabuilder.internal;

import com.mathworks.toolbox.javabuilder.MWException;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * This class includes utility methods to
 * help convert different structures into MWStructArray's so they
 * can be easily passed into MATLAB applications.  This class is
 * for <b>internal use only</b>.
 */
public class MWArrayUtils
{
    /**
     * Converts a Properties object into an MWStructArray.
     * 
     * @param properties properties to use when creating the struct array
     * @param structArrayClass a supported subclass of MWStructArray in which to return the data
     * @return the struct array
     * @throws IllegalStateException if the struct array could not be constructed or filled
     */
    public static <T> T structFromProperties(Properties properties, Class<T> structArrayClass) {
        // Determine the fieldnames of the Props
    	int numFields = 0;
    	// Two passes: the first counts names to size the array, the second fills it. propertyNames
    	// includes keys from the defaults, and getProperty below reads them.
    	Enumeration<?> names = properties.propertyNames();
    	while(names.hasMoreElements()) { 
    	   names.nextElement();
    	   numFields++;
    	}
    	String[] fieldNames = new String[numFields];
        names = properties.propertyNames();
    	int i = 0;
    	while(names.hasMoreElements()) {
    	   fieldNames[i] = (String)names.nextElement();
           i++;
    	}
    	
    	T structArray = null;
        // The struct class needs an (int, int, String[]) constructor and a set(String, int,
        // Object) method. Any failure is thrown as an IllegalStateException carrying its cause.
        try {        
	    	// Construct new empty MWStructArray
	        structArray = structArrayClass.getConstructor(Integer.TYPE, Integer.TYPE, String[].class).newInstance(1, 1, fieldNames);        
	        Method structArray_setMethod = structArrayClass.getMethod("set", String.class, Integer.TYPE, Object.class);
	
        	// add the properties to struct array
	       for (i = 0; i < numFields; i++) {
	    	   String fieldName = fieldNames[i];
	    	   // Every field is set at index 1, the single element of the 1-by-1 struct.
	    	   structArray_setMethod.invoke(structArray, fieldName, 1, properties.getProperty(fieldName));
	       }
        } catch (Exception ex) {
        	throw new IllegalStateException("Issue creating MWStructArray from properties.  Error: " + ex.getMessage(), ex);
        }
	
        return structArray;
    }

    /**
     * Map keys become field names and values go to set unconverted. Any failure becomes an
     * MWException that carries only the original message. An empty map gives a 1-by-1 struct with
     * no fields.
     */
    public static <T> T structFromMap(Map<String, Object> map, Class<T> structArrayClass) throws MWException {

        try {
        	Object structArray = null;
        	
	    	// Construct new empty MWStructArray
	        structArray = structArrayClass.getConstructor(Integer.TYPE, Integer.TYPE, String[].class).newInstance(1, 1, map.keySet().toArray(new String[map.size()]));        
	        
	        Method structArray_setMethod = structArrayClass.getMethod("set", String.class, Integer.TYPE, Object.class);
	        
	        // add the map to struct array
           for (Map.Entry entry : map.entrySet()) {
        	    structArray_setMethod.invoke(structArray, entry.getKey(), 1, entry.getValue());
            }
            

        return (T)structArray;
        } catch (Exception ex) {
        	throw(new MWException("Issue creating MWStructArray from map.  Error: " + ex.getMessage()));
        }
    }

    /**
     * A null bean throws NullPointerException at getClass. Properties without a read method and
     * the getClass property are left out, and the rest become fields through structFromMap.
     */
    public static <T> T structFromBean(Object bean, Class<T> structArrayClass) throws IntrospectionException, MWException
    {

        // Get all the property descriptors of the bean's class
        BeanInfo info = Introspector.getBeanInfo(bean.getClass());
        PropertyDescriptor[] pdArray = info.getPropertyDescriptors();

        // Collect the properties into a map; its keys become the
        // fieldnames of the struct.
        Map<String, Object> properties = new HashMap<String, Object>();
        for (PropertyDescriptor pd : pdArray) {
            // Using reflection get value of each getter
            Method getMethod = pd.getReadMethod();
            Object propertyValue = null;

            if (getMethod != null) {
                try {
                    // Validate we're not taking the class' getClass method
                    if (!getMethod.getName().equalsIgnoreCase("getClass"))
                        propertyValue = getMethod.invoke(bean);
                    else 
                        continue; 
                } catch (IllegalArgumentException iae) {
                    throw(new MWException("Issue creating MWStructArray from Bean.  Error: " + iae.getMessage()));
                } catch (IllegalAccessException iae) {
                    throw(new MWException("Issue creating MWStructArray from Bean.  Error: " + iae.getMessage()));
                } catch (InvocationTargetException iae) {
                    throw(new MWException("Issue creating MWStructArray from Bean.  Error: " + iae.getMessage()));
                }

                // Null property values are stored too, so every readable property gets a field.
                properties.put(pd.getName(), propertyValue);
            }
        }
        
        return MWArrayUtils.structFromMap(properties, structArrayClass);
    }

}
