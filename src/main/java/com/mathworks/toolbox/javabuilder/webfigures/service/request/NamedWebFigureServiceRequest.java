package com.mathworks.toolbox.javabuilder.webfigures.service.request;

import com.mathworks.toolbox.javabuilder.webfigures.service.result.WebFigureServiceResult;

/**
 * This abstract implementation provides structural and utility methods associated with naming
 * a WebFigure on the current WebFigure service state, and making requests upon it.
 *
 * @param <T>
 *            value returned by the request when successful
 */
public abstract class NamedWebFigureServiceRequest<T extends WebFigureServiceResult>
		implements WebFigureServiceRequest<T>
{

	/**
	 * Non-null after the two-argument constructor; the empty constructor leaves both null until
	 * setName and setScope run, and hashCode, equals and getters rely on them being set.
	 */
	private String fName;
	private String fScope;

	/**
	 * Creates a new named figure service request.
	 * 
	 * @param theName
	 *            the name corresponding with the WebFigure to be acted on
	 * @param theScope
	 *            the scope corresponding with the WebFigure to be acted on
	 */
	protected NamedWebFigureServiceRequest(final String theName, final String theScope)
	{
		if (theName == null)
		{
			throw new IllegalArgumentException("name is null");
		}

		if (theScope == null)
		{
			throw new IllegalArgumentException("scope is null");
		}

		fName = theName;
		fScope = theScope;
	}

	/**
	 * Creates an empty named figure service request.
	 */
	protected NamedWebFigureServiceRequest()
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Name and scope together identify the figure, so both feed the hash that equals is
		// consistent with.
		return fName.hashCode() ^ fScope.hashCode();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object theObject)
	{
		// Only name and scope are compared, so requests of different subclasses for the same
		// figure are equal.
		if (!(theObject instanceof NamedWebFigureServiceRequest<?>))
		{
			return false;
		}

		NamedWebFigureServiceRequest<?> nwfr = (NamedWebFigureServiceRequest<?>) theObject;

		return nwfr.fName.equals(fName) && nwfr.fScope.equals(fScope);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return "WebFigure service request for " + fScope + ":" + fName;
	}

	/**
	 * Gets the name of the WebFigure corresponding to this request.
	 * 
	 * @return the name
	 */
	public String getName()
	{
		return fName;
	}

	/**
	 * Sets the name of the WebFigure corresponding to this request.
	 * 
	 * @param theName
	 *            the name to set
	 */
	public void setName(final String theName)
	{
		fName = theName;
	}

	/**
	 * Gets the state manager scope of the WebFigure corresponding to this request.
	 * 
	 * @return the scope
	 */
	public String getScope()
	{
		return fScope;
	}

	/**
	 * Sets the state manager scope of the WebFigure corresponding to this request.
	 * 
	 * @param theScope
	 *            the scope to set
	 */
	public void setScope(final String theScope)
	{
		fScope = theScope;
	}

}
