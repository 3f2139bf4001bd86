package com.mathworks.toolbox.javabuilder.webfigures.service;

import com.mathworks.toolbox.javabuilder.MWException;
import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.services.StatefulServicePeer;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.Map;

/**
 * Stateful handle to {@link WebFigure} resources that can be
 * used to render them, in various formats.
 *
 * It has implicit access to the actual data from a {@link WebFigure}.
 */
public interface WebFigurePeer extends StatefulServicePeer
{
    /**
     * Render the underlying figure data according to a Map of render parameters, into
     * a BufferedImage in memory
     *
     * @param opts A Map of render parameter names to values.
     *
     * @return A BufferedImage containing the rendered figure.
     */
    public BufferedImage renderImage(final Map<String, Object> opts) throws MWException, ServiceException;

    /**
     * Render the underlying figure data according to a Map of render parameters and return
     * all the results in a single byte array.
     *
     * @param opts A Map of render parameter names to values; the "imageFormat"
     * entry names the encoding format.
     *
     * @return byte array containing the rendered figure in the requested format.
     *
     * @throws IOException for issues encoding to the selected format (Png/Jpeg/other)
     */
    public byte[] renderEncoded(final Map<String, Object> opts)
            throws IOException, MWException, ServiceException;
}
