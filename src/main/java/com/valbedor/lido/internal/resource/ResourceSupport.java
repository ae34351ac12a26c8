/*
 * Declares an empty public class with no members or behaviour.
 */
package com.valbedor.lido.internal.resource;

public class ResourceSupport {
}
