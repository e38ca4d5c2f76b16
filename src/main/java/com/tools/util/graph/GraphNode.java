/*
 * Holds a payload, a neighbour list, and a color that stays -1 until assigned.
 */
package com.tools.util.graph;

import com.tools.util.ObjectList;

public class GraphNode {

	public final Object		data;
	public final ObjectList	neighbours	= new ObjectList();
	public int				color		= -1;

	public GraphNode(Object data) {
		this.data = data;
	}
}
