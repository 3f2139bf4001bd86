package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;

/**
 * The answer to a WebFigure service request; writers take it apart through a visitor.
 */
public interface WebFigureServiceResult
{
    void visit(WebFigureServiceResultVisitor visitor) throws ServiceException;
}
