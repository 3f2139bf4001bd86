/*
 * One visit overload per result type, so a writer handles each kind without instanceof checks or
 * casts.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;

public interface WebFigureServiceResultVisitor
{
    void visit(WebFigureBinaryResourceResult result) throws ServiceException;

    void visit(WebFigureGetPropertiesResult result) throws ServiceException;
}
