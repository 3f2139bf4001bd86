/*
 * A JSP tag that writes the HTML that embeds a WebFigure. The container sets the tag attributes
 * through the setters, and doStartTag then calls writeHtml. writeHtml finds the figure by name in
 * the application, the session or a named state-manager scope, resolves the service root and
 * prints the generator's embed string.
 */
package com.mathworks.toolbox.javabuilder.webfigures.jsp;

import com.mathworks.toolbox.javabuilder.statemanager.DefaultStateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureHtmlGenerator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class JspWebFigureTag extends TagSupport 
{
    /**
     * Attribute values as set by the container. Any attribute left out stays null, except style,
     * which defaults to an empty string.
     */
    private String root = null;
    private String width = null;
    private String height = null;
    private String style = "";
    private String name = null;
    private String scope = null;
    
    public void setRoot(String root)
    {
        this.root = root;
    }
    
    public void setWidth(String width)
    {
        this.width = width;
    }
    
    public void setHeight(String height)
    {
        this.height = height;
    }
    
    public void setStyle(String style)
    {
        this.style = style;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    public void setScope(String scope)
    {
        this.scope = scope;
    }
    
    public String getRoot()
    {
        return this.root;
    }
    
    public String getWidth()
    {
        return this.width;
    }
    
    public String getHeight()
    {
        return this.height;
    }
    
    public String getStyle()
    {
        return this.style;
    }
    
    public String getName()
    {
        return this.name;
    }
    
    public String getScope()
    {
        return this.scope;
    }
    
    
    private void writeHtml()
        throws JspTagException
    {
        try {
            WebFigure wf;
            // Scope names are matched case-sensitively, so "Session" falls through to the
            // state-manager branch.
            if ("application".equals(scope)) {
                wf = (WebFigure) pageContext.getServletContext().getAttribute(name);
            } else if ("session".equals(scope)) {
                wf = (WebFigure) pageContext.getSession().getAttribute(name);
            } else {
                // Any other scope value, including null, is treated as the name of a context scope
                // in the default state-manager context.
                wf = (WebFigure) DefaultStateManagerContext.getInstance().getContextScope(scope).get(name);
            }
            JspWriter out = pageContext.getOut();
            
            // Root comes from the tag attribute, then the session, then the servlet context, and
            // if none has it the tag fails. The resolved value is kept in a local, so a pooled
            // instance resolves it again for each request.
            String root = this.root;
            if (root == null) {
                root = (String) pageContext.getSession().getAttribute(WebFigure.SERVICE_ROOT_ATTRIBUTE);
                if (root == null) {
                    root = (String) pageContext.getServletContext().getAttribute(WebFigure.SERVICE_ROOT_ATTRIBUTE);
                    if (root == null) {
                        throw new JspTagException("'root' attribute specified neither in <web-figure> nor in HttpSession (mathworks.webfigures.service.root)");
                    }
                }
            }
            
            out.println(
                new WebFigureHtmlGenerator(
                    root, (HttpServletRequest) pageContext.getRequest()
                ).getFigureEmbedString(wf, name, scope, width, height, style)
            );
            
        } catch (Exception e) {
            // Every failure, including a missing root or a bad cast, is rethrown as a
            // JspTagException that carries only the original message.
            throw new JspTagException(e.getMessage());
        }
    }
    
    public int doStartTag() 
        throws JspTagException
    {
        writeHtml();
        // The tag body is never evaluated; all output comes from writeHtml.
        return SKIP_BODY;
    }
    
    
}
