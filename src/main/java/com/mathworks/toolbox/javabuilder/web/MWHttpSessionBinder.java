/*
 * Ties the lifetime of a Disposable to an HTTP session: the servlet container calls valueUnbound
 * when this binder is removed from a session or the session ends, and the held object is disposed
 * then.
 */
package com.mathworks.toolbox.javabuilder.web;

import com.mathworks.toolbox.javabuilder.Disposable;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class MWHttpSessionBinder implements HttpSessionBindingListener {
	/**
	 * Null means there is nothing to dispose.
	 */
	private Disposable o = null;
	public MWHttpSessionBinder() {
	}
	public MWHttpSessionBinder(Disposable o) {
		this.o = o;
	}
	public Disposable getObject() {
		return o;
	}
	public void setObject(Disposable o) {
		this.o = o;
	}
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionBindingListener#valueUnbound(javax.servlet.http.HttpSessionBindingEvent)
	 */
	public void valueUnbound(HttpSessionBindingEvent event) {
		if (o != null) {
			o.dispose();
			// Clearing the reference makes a second unbound event do nothing instead of disposing
			// twice.
			o = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see javax.servlet.http.HttpSessionBindingListener#valueBound(javax.servlet.http.HttpSessionBindingEvent)
	 */
	public void valueBound(HttpSessionBindingEvent event) {
		// do nothing
	}
}
