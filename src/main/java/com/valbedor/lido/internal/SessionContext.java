/*
 * Joins lifecycle listener callbacks and execution context into one session type.
 */
package com.valbedor.lido.internal;

import com.valbedor.lido.api.access.ExecutionContext;

public interface SessionContext extends LifecycleListener, ExecutionContext {}
