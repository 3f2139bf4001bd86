/*
 * Gives one HTTP request its state manager scopes. Each getContextScope call for "application" or
 * "session" builds a new AttributeStateManager whose reads and writes go straight to the
 * ServletContext or HttpSession attributes. This class therefore keeps no state except the
 * request, and changes are shared with every other request on that context or session. Any other
 * scope name is passed to the process-wide DefaultStateManagerContext.
 */
package com.mathworks.toolbox.javabuilder.statemanager.http;

import com.mathworks.toolbox.javabuilder.statemanager.DefaultStateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.StateManager;
import com.mathworks.toolbox.javabuilder.statemanager.StateManagerContext;
import com.mathworks.toolbox.javabuilder.statemanager.UndefinedScopeException;

import java.util.UUID;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The scopes seen by one HTTP request: "application" holds the ServletContext attributes and
 * "session" the HttpSession attributes (names match case-insensitively, as the web-figure tag
 * does); every other scope comes from the {@link DefaultStateManagerContext}.
 */
public class HttpServletRequestStateManagerContext implements StateManagerContext
{
    private final HttpServletRequest fRequest;

    public HttpServletRequestStateManagerContext(HttpServletRequest request)
    {
        fRequest = request;
    }

    public StateManager getContextScope(String scope) throws UndefinedScopeException
    {
        if ("application".equalsIgnoreCase(scope))
        {
            final ServletContext context = fRequest.getServletContext();
            return new AttributeStateManager()
            {
                Object getAttribute(String id) { return context.getAttribute(id); }
                void setAttribute(String id, Object value) { context.setAttribute(id, value); }
                void removeAttribute(String id) { context.removeAttribute(id); }
            };
        }
        if ("session".equalsIgnoreCase(scope))
        {
            // getSession() with no argument creates a session when the request has none, so asking
            // for this scope may start one.
            final HttpSession session = fRequest.getSession();
            return new AttributeStateManager()
            {
                Object getAttribute(String id) { return session.getAttribute(id); }
                void setAttribute(String id, Object value) { session.setAttribute(id, value); }
                void removeAttribute(String id) { session.removeAttribute(id); }
            };
        }
        return DefaultStateManagerContext.getInstance().getContextScope(scope);
    }

    public boolean hasContextScope(String scope)
    {
        // Accepts exactly the names getContextScope handles itself, plus any scope the default
        // context holds.
        return "application".equalsIgnoreCase(scope) || "session".equalsIgnoreCase(scope)
                || DefaultStateManagerContext.getInstance().hasContextScope(scope);
    }

    /** A scope kept in the attributes of a ServletContext or an HttpSession. */
    private static abstract class AttributeStateManager implements StateManager
    {
        abstract Object getAttribute(String id);
        abstract void setAttribute(String id, Object value);
        abstract void removeAttribute(String id);

        public Object get(String id)
        {
            return getAttribute(id);
        }

        public boolean contains(String id)
        {
            // A name whose attribute is null counts as absent, so contains and get agree.
            return getAttribute(id) != null;
        }

        public String add(Object value)
        {
            // A random UUID serves as the new name, so added values do not overwrite each other in
            // practice; callers must keep the returned id.
            String id = UUID.randomUUID().toString();
            setAttribute(id, value);
            return id;
        }

        public void set(String id, Object value)
        {
            setAttribute(id, value);
        }

        public void remove(String id)
        {
            removeAttribute(id);
        }

        /**
         * Nothing to release: the attributes belong to the container's context or session.
         */
        public void dispose()
        {
        }
    }
}
