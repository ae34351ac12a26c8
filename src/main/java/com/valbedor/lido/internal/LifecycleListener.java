package com.valbedor.lido.internal;

/**
 * Receives object and transaction events. Event does not override equals, so the constants are
 * told apart only by reference; ADD_EVENT and REMOVE_EVENT share a class.
 */
public interface LifecycleListener {
    /**
     * Object addition event.
     */
    public static final Event ADD_EVENT = new ObjectEvent();

    /**
     * Object remove event.
     */
    public static final Event REMOVE_EVENT = new ObjectEvent();
	
    /**
     * Transaction committed event.
     */
    public static final Event COMMIT_EVENT = new TransactionEvent();
	
    /**
     * Transaction rolledback event.
     */
    public static final Event ROLLBACK_EVENT = new TransactionEvent();
	
    /**
     * Base event type carrying no data; listeners recognise an event only by comparing it with the
     * constants above.
     */
    public static class Event {}
    
    /**
     * Event concerning an object.
     */
    public static class ObjectEvent extends Event {}
    
    /**
     * Event concerning a transaction.
     */
    public static class TransactionEvent extends Event {}
    
    /**
     * Notifies handler start.
     */
    void onStart();
    
    /**
     * Handles event to notify handler that it is subscribed.
     */
    void onNotify(Event event);

    /**
     * Handles event from source.
     */
    void onDispatch(Event event);
    
    /**
     * Notifies handler stop.
     */
    void onStop();
}
