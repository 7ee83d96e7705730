/*
 * Places rectangles into pages of width x height by guillotine splitting, with each page a binary
 * tree of nodes. A rectangle fills a node of exactly its size after the leftover is split off.
 * pack tries the newest page first, then older ones, and opens a page when none fits; each page
 * keeps its rectangles in insertion order as one pass. clear sends every non-root node to a cache
 * that getNode reuses, while root pages stay for reuse.
 */
package engine.rendering.lighting.shadow;

import engine.rendering.etc.FastArrayList;

/**
 * Packs rectangles - order is maintained
 */
public class RectanglePacker<R extends Rectangle>
{
	private int width, height;
	private FastArrayList<Node> nodeCache;
	private FastArrayList<RootNode> rootNodes;
	private int usedRootNodes;

	/**
	 * Page root that records the rectangles placed in it. Its recycle returns only the children,
	 * so the root itself stays in rootNodes.
	 */
	private class RootNode extends Node
	{
		private FastArrayList<R> rectangles;

		public RootNode()
		{
			rectangles = new FastArrayList<R>();
		}

		@Override
		public RootNode init(int x, int y, int width, int height)
		{
			super.init(x, y, width, height);
			rectangles.clear();
			return this;
		}

		public FastArrayList<R> getShadowMaps()
		{
			return rectangles;
		}

		@Override
		public void recycle()
		{
			if (state == STATE_SPLIT)
			{
				first.recycle();
				second.recycle();
			}
		}

		@Override
		public boolean insert(R rectangle)
		{
			if (super.insert(rectangle))
			{
				rectangles.add(rectangle);
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	public RectanglePacker(int width, int height)
	{
		this.width = width;
		this.height = height;
		nodeCache = new FastArrayList<Node>();
		rootNodes = new FastArrayList<RootNode>();
	}

	public void pack(FastArrayList<R> rectangles)
	{
		for (int i = 0; i < rectangles.size(); i++)
		{
			R rectangle = rectangles.get(i);

			boolean inserted = false;

			for (int j = 0; j < usedRootNodes; j++)
			{
				// Walks from the newest used page back to the oldest.
				if (rootNodes.get(usedRootNodes - 1 - j).insert(rectangle))
				{
					inserted = true;
					break;
				}
			}

			if (!inserted)
			{
				RootNode rootNode;
				// Reuses a root left over from an earlier clear before allocating a new one; init
				// empties that root's list.
				if (usedRootNodes == rootNodes.size())
				{
					rootNodes.add(rootNode = new RootNode().init(0, 0, width, height));
				}
				else
				{
					rootNode = rootNodes.get(usedRootNodes).init(0, 0, width, height);
				}
				usedRootNodes++;
				// The result is not checked, so a rectangle larger than the page leaves the new
				// page empty and gets no offset.
				rootNode.insert(rectangle);
			}
		}
	}

	public int getNumPasses()
	{
		return usedRootNodes;
	}

	public FastArrayList<R> getPass(int i)
	{
		// Returns the root's own list, which a later pack that reuses this root empties.
		return rootNodes.get(i).getShadowMaps();
	}

	public void clear()
	{
		for (int i = 0; i < usedRootNodes; i++)
		{
			rootNodes.get(i).recycle();
		}
		usedRootNodes = 0;
	}

	private Node getNode(int x, int y, int width, int height)
	{
		if (nodeCache.isEmpty())
		{
			return new Node().init(x, y, width, height);
		}
		else
		{
			return nodeCache.remove().init(x, y, width, height);
		}
	}

	private class Node
	{
		// States
		protected static final int STATE_OPEN = 0;
		protected static final int STATE_SPLIT = 1;
		protected static final int STATE_FILLED = 2;

		// Fields
		protected int state;
		/**
		 * first and second are set only in STATE_SPLIT; init resets them to null.
		 */
		protected Node first, second;
		private int x, y, width, height;

		private Node()
		{
		}

		public Node init(int x, int y, int width, int height)
		{
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;

			state = STATE_OPEN;

			first = second = null;

			return this;
		}

		public boolean insert(R rectangle)
		{
			// Size
			int rectWidth = rectangle.getWidth();
			int rectHeight = rectangle.getHeight();

			// Fill checks
			if (state == STATE_FILLED || width < rectWidth || height < rectHeight)
			{
				return false;
			}

			if (state == STATE_SPLIT)
			{
				// Recursively insert
				return first.insert(rectangle) || second.insert(rectangle);
			}
			else
			{
				// Example: for a 100x100 node and a 60x40 rect, dw 40 < dh 60, so the node splits
				// into 100x40 and 100x60. The 100x40 child then has dw 40 and dh 0, so it splits
				// into 60x40 and 40x40, and the 60x40 node is filled.
				if (width == rectWidth && height == rectHeight)
				{
					// Fill and assign offset
					state = STATE_FILLED;
					rectangle.setOffset(x, y);
					return true;
				}
				else
				{
					// Split, maximize leftover's larger length
					state = STATE_SPLIT;

					int dw = width - rectWidth;
					int dh = height - rectHeight;

					if (dw >= dh)
					{
						// Split vertically
						first = getNode(x, y, rectWidth, height);
						second = getNode(x + rectWidth, y, width - rectWidth, height);
					}
					else
					{
						// Split horizontally
						first = getNode(x, y, width, rectHeight);
						second = getNode(x, y + rectHeight, width, height - rectHeight);
					}

					// The first child always matches the rectangle in the split dimension, so this
					// call never rejects on size.
					return first.insert(rectangle);
				}
			}
		}

		public void recycle()
		{
			if (state == STATE_SPLIT)
			{
				first.recycle();
				second.recycle();
			}
			// Children are cached before this node, returning the whole subtree.
			nodeCache.add(this);
		}
	}
}
