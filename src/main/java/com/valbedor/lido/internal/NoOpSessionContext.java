/*
 * Session context that discards attributes and ignores all lifecycle callbacks;
 * DefaultComponentFactory.createSession returns it, and getAttribute always yields null.
 */
package com.valbedor.lido.internal;

public class NoOpSessionContext implements SessionContext {
    
    public void setAttribute(String key, Object value) {
    }
    
    public Object getAttribute(String key) {
	return null;
    }

    public void onStart() {
    }

    public void onNotify(Event event) {
    }
    
    public void onDispatch(Event event) {
    }

    public void onStop() {
    }
    
}
