package com.valbedor.lido.metadata;

import java.util.HashMap;
import java.util.Map;

/**
 * Registry of metadata entries.
 *
 */
public class MetadataRegistry {
  private Map entries=new HashMap();
}
