/*
 * Holds a byte payload with its content type and an optional content encoding, as built by the
 * render and resource requests. setData copies the incoming array, so later changes to the
 * caller's array do not reach the result. applyContentEncoding swaps the bytes for their encoded
 * form and records the encoding's name, after which getContentLength and writeData work on the
 * encoded bytes. equals and hashCode compare the bytes by content together with the content type
 * and the null-tolerant encoding.
 */
package com.mathworks.toolbox.javabuilder.webfigures.service.result;

import com.mathworks.toolbox.javabuilder.services.ServiceException;
import com.mathworks.toolbox.javabuilder.web.util.ContentEncoding;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

public class WebFigureBinaryResourceResult implements WebFigureServiceResult
{
    private byte[] fBinaryData;
    
    private String fContentType;
    
    private String fContentEncoding;
    
    /**
     * The encoding starts as null, which toString and equals treat as "no encoding".
     */
    public WebFigureBinaryResourceResult(byte[] binaryData, String contentType)
    {
        this.setData(binaryData);
        this.setContentType(contentType);
        fContentEncoding = null;
    }
    
    public WebFigureBinaryResourceResult (byte[] binaryData, String contentType, String contentEncoding)
    {
        this.setData(binaryData);
        this.setContentType(contentType);
        this.fContentEncoding = contentEncoding;
    }
    
    @Override
    public int hashCode()
    {
        // The content type is dereferenced here and in equals, so it must be non-null for these to
        // work.
        int hash = Arrays.hashCode(fBinaryData) ^ fContentType.hashCode();
        hash ^= ((fContentEncoding == null) ? 0 : fContentEncoding.hashCode());
        return hash;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof WebFigureBinaryResourceResult))
        {
            return false;
        }
        WebFigureBinaryResourceResult other = (WebFigureBinaryResourceResult)obj;
        // Encodings match when both are null or both are non-null and equal strings.
        return Arrays.equals(this.fBinaryData, other.fBinaryData) && 
               fContentType.equals(other.fContentType) &&
               ((fContentEncoding == other.fContentEncoding) ||
                ((fContentEncoding != null) && (other.fContentEncoding != null) &&
                 fContentEncoding.equals(other.fContentEncoding)));
    }
    
    @Override
    public String toString()
    {
        // For example 10 bytes of PNG with no encoding gives "10 bytes, Content-Type: image/png".
        return fBinaryData.length + " bytes, Content-Type: " + fContentType
               + ((fContentEncoding == null)?"":(", " + fContentEncoding));
    }
    
    @Override
    public void visit(WebFigureServiceResultVisitor visitor) throws ServiceException
    {
        visitor.visit(this);
    }
    
    public void writeData(OutputStream outputStream) throws IOException
    {
        outputStream.write(fBinaryData);
    }
    
    public int getContentLength()
    {
        // Reports the current array, so after applyContentEncoding this is the encoded size, not
        // the original one.
        return fBinaryData.length;
    }

    public void setData(byte[] binaryData)
    {
        // Cloning a null array throws NullPointerException, so both constructors reject null data.
        fBinaryData = binaryData.clone();
    }
    
    public String getContentType()
    {
        return fContentType;
    }

    public void setContentType(String contentType)
    {
        fContentType = contentType;
    }

    public void setContentEncoding(String contentEncoding)
    {
        fContentEncoding = contentEncoding;
    }

    /**
     * Each call encodes whatever bytes are held now, so a second call encodes already-encoded
     * data.
     */
    public void applyContentEncoding(ContentEncoding contentEncoding) throws IOException
    {
        fContentEncoding = contentEncoding.getName();
        fBinaryData = contentEncoding.apply(fBinaryData);
    }

    public String getContentEncoding()
    {
        return fContentEncoding;
    }
}
