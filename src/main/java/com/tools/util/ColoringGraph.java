package com.tools.util;

import com.tools.util.graph.GraphNode;

/**
 * An undirected graph whose nodes get colors such that neighbours never share one.
 */
public class ColoringGraph {

	public GraphNode[]	nodes		= new GraphNode[10];
	public int			lastIndex	= -1;

	public GraphNode newNode(Object data) {
		return new GraphNode(data);
	}

	public void addNode(GraphNode node) {
		if (++lastIndex == nodes.length)
			System.arraycopy(nodes, 0, nodes = new GraphNode[lastIndex * 2], 0, lastIndex);
		nodes[lastIndex] = node;
	}

	/** With both, the edge is also added from b to a. */
	public void addEdge(GraphNode a, GraphNode b, boolean both) {
		a.neighbours.add(b);
		if (both)
			b.neighbours.add(a);
	}

	/**
	 * Colors the nodes in order, each with the smallest color that no colored neighbour has. The
	 * result is indexed like nodes.
	 */
	public int[] color() {
		int[] colors = new int[lastIndex + 1];
		for (int i = 0; i <= lastIndex; i++) {
			GraphNode node = nodes[i];
			ObjectList next = node.neighbours;
			boolean[] used = new boolean[next.size() + 1];
			for (int j = next.size(); --j >= 0;) {
				int c = ((GraphNode) next.elements[j]).color;
				if (c >= 0 && c < used.length)
					used[c] = true;
			}
			int c = 0;
			while (used[c])
				c++;
			colors[i] = node.color = c;
		}
		return colors;
	}
}
