/*
 * A JSP tag handler that writes the HTML that embeds a WebFigure, and it accepts more kinds of
 * input than the plain tag. When no name is given it puts the default figure in the session and
 * uses that figure. Scope names are matched without regard to case. The service root is optional:
 * when none is found, the generator is built without one. The request and the response are both
 * passed to the generator.
 */
package com.mathworks.toolbox.javabuilder.webfigures.jsp;

import com.mathworks.toolbox.javabuilder.statemanager.DefaultStateManagerContext;
import com.mathworks.toolbox.javabuilder.webfigures.DefaultWebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigure;
import com.mathworks.toolbox.javabuilder.webfigures.WebFigureHtmlGenerator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class JspWebFigureTagHandler extends TagSupport 
{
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
            // Defaults are applied to locals, so the fields keep the values the container set, and
            // a reused tag instance does not carry one request's defaults into the next.
            String name = this.name;
            String root = this.root;
            String scope = this.scope;
            
            // A null or empty name selects the default figure. It is stored in the session on each
            // call and the scope is forced to "session", so any scope attribute is ignored and the
            // lookup below finds the instance just stored.
            if (name == null || name.length() == 0) {
                pageContext.getSession().setAttribute(
                        DefaultWebFigure.DEFAULT_WEBFIGURE_NAME,
                        DefaultWebFigure.getInstance());
                name = DefaultWebFigure.DEFAULT_WEBFIGURE_NAME;
                scope = "session";
            }
            
            // Matching ignores case, so "Session" or "APPLICATION" pick the matching branch.
            if ("application".equalsIgnoreCase(scope)) {
                wf = (WebFigure) pageContext.getServletContext().getAttribute(name);
            } else if ("session".equalsIgnoreCase(scope)) {
                wf = (WebFigure) pageContext.getSession().getAttribute(name);
            } else {
                // Any other scope, including null, names a context scope in the default
                // state-manager context.
                wf = (WebFigure) DefaultStateManagerContext.getInstance().getContextScope(scope).get(name);
            }
            JspWriter out = pageContext.getOut();
            
            // The attribute is checked first, then the session, then the servlet context; unlike
            // the plain tag, finding none is not an error.
            if (root == null) {
                root = (String) pageContext.getSession().getAttribute(WebFigure.SERVICE_ROOT_ATTRIBUTE);
                if (root == null) {
                    root = (String) pageContext.getServletContext().getAttribute(WebFigure.SERVICE_ROOT_ATTRIBUTE);
                }
            }
            
            WebFigureHtmlGenerator generator;
            
            // An empty root counts as missing, so the generator is built from the request and
            // response alone.
            if (root != null && root.length() > 0) {
                generator = new WebFigureHtmlGenerator(
                    root, (HttpServletRequest) pageContext.getRequest(),
                    (HttpServletResponse) pageContext.getResponse()
                );
            } else {
                generator = new WebFigureHtmlGenerator(
                    (HttpServletRequest) pageContext.getRequest(),
                    (HttpServletResponse) pageContext.getResponse()
                );
            }
            out.println(generator.getFigureEmbedString(wf, name, scope, width, height, style));
            
        } catch (Exception e) {
            // Any failure is rethrown as a JspTagException with only the original message.
            throw new JspTagException(e.getMessage());
        }
    }
    
    public int doStartTag() 
        throws JspTagException
    {
        writeHtml();
        return SKIP_BODY;
    }
}
