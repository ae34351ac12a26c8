package com.valbedor.lido.ds.jdbc.pool;

// Element of a LinkedPool chain
public class Node {
        /**
         * Both links are null while the node is outside any pool.
         */
        Node next;
        Node prev;     
        LinkedPool owner;  // pool holding this node, if any
}
