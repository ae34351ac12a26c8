package com.valbedor.lido;

/**
 * Marker interface of the command-line tools (DefineSchema).
 */
public interface LidoTool {
}
