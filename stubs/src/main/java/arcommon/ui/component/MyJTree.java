/* Stand-in for the maker's arcommon library (outside code no registry serves): a small working replacement of MyJTree, written from this project's callers; only the members they call. */
package arcommon.ui.component;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Position;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A scrolling tree of DefaultMutableTreeNodes: a scroll pane around a JTree, so it can be put
 * straight into a layout (getViewport is the scroll pane's). The top node is not shown; its
 * children are the first level. Keys, mouse, focus and enabled go to the tree itself.
 * <p>
 * Events: the tree selection listeners hear the selection changes the user makes (mouse, keys),
 * and those of setSelectedNode(node, true), setSelectedUserObject(object, true),
 * selectFirstElement(true) and selectLastElement(). The other selecting methods (the one-argument
 * and false forms, setSelectedUserObjects) and the rebuilding ones (setNodes, addNodes,
 * removeNodes, forceUpdate) fire nothing; fireSelectionListener tells the listeners about the
 * current selection on demand. Rebuilding keeps the expanded nodes and the selection where the
 * same user objects (equals) are still found.
 * <p>
 * Nodes may also be changed directly; forceUpdate shows the changes, and selecting such a node
 * shows them first. Changes called outside the event thread are passed on to it.
 */
public class MyJTree extends JScrollPane
{
	private static final long serialVersionUID = 1L;

	private final JTree jTree;
	private final DefaultTreeModel model;
	private DefaultMutableTreeNode topNode;
	private final List<TreeSelectionListener> treeSelectionListeners;

	/** Above 0 while a change is made that the selection listeners are not told about. */
	private int stille;

	/** A plain click toggles a node's selection (as a click with Ctrl does). */
	private boolean toggleSelection;

	/** Letter keys jump to the next node starting with the letter. */
	private boolean foersteBogstavNavigation = true;

	public MyJTree()
	{
		this(false);
	}

	/**
	 * @param multiSelection true lets several nodes be selected (with Ctrl and Shift)
	 */
	public MyJTree(boolean multiSelection)
	{
		super();
		topNode = new DefaultMutableTreeNode();
		model = new DefaultTreeModel(topNode);
		treeSelectionListeners = new CopyOnWriteArrayList<TreeSelectionListener>();
		jTree = new JTree(model)
		{
			private static final long serialVersionUID = 1L;

			@Override
			protected void processMouseEvent(MouseEvent e)
			{
				super.processMouseEvent(somToggle(e));
			}

			@Override
			public TreePath getNextMatch(String prefix, int startingRow, Position.Bias bias)
			{
				if (!foersteBogstavNavigation)
					return null;
				return super.getNextMatch(prefix, startingRow, bias);
			}
		};
		jTree.setRootVisible(false);
		jTree.setShowsRootHandles(true);
		setMultiSelection(multiSelection);
		setViewportView(jTree);
		jTree.addTreeSelectionListener(new TreeSelectionListener()
		{
			@Override
			public void valueChanged(TreeSelectionEvent e)
			{
				if (stille > 0)
					return;
				for (TreeSelectionListener treeSelectionListener : treeSelectionListeners)
					treeSelectionListener.valueChanged(e);
			}
		});
	}

	/* ------------------------------------------------------------------ nodes */

	/**
	 * The node whose children are the tree's first level.
	 */
	public DefaultMutableTreeNode getTopNode()
	{
		return topNode;
	}

	/**
	 * Shows the tree under root instead (null: an empty tree).
	 */
	public void setNodes(final DefaultMutableTreeNode root)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				List<List<Object>> udfoldede = brugerObjektStier(udfoldedeStier());
				List<List<Object>> valgte = brugerObjektStier(jTree.getSelectionPaths());
				stille++;
				try
				{
					topNode = root != null ? root : new DefaultMutableTreeNode();
					model.setRoot(topNode);
					jTree.expandPath(new TreePath(topNode));
					for (List<Object> sti : udfoldede)
					{
						TreePath treePath = findSti(sti);
						if (treePath != null)
							jTree.expandPath(treePath);
					}
					List<TreePath> nyeValgte = new ArrayList<TreePath>();
					for (List<Object> sti : valgte)
					{
						TreePath treePath = findSti(sti);
						if (treePath != null)
							nyeValgte.add(treePath);
					}
					jTree.setSelectionPaths(nyeValgte.toArray(new TreePath[0]));
				}
				finally
				{
					stille--;
				}
			}
		});
	}

	/**
	 * Moves the children of node to the end of the first level.
	 */
	public void addNodes(final DefaultMutableTreeNode node)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				stille++;
				try
				{
					int foer = topNode.getChildCount();
					while (node.getChildCount() > 0)
						topNode.add((DefaultMutableTreeNode) node.getFirstChild());
					int antal = topNode.getChildCount() - foer;
					if (antal == 0)
						return;
					int[] indexes = new int[antal];
					for (int i = 0; i < antal; i++)
						indexes[i] = foer + i;
					model.nodesWereInserted(topNode, indexes);
					jTree.expandPath(new TreePath(topNode));
				}
				finally
				{
					stille--;
				}
			}
		});
	}

	/**
	 * Takes node (with its children) out of the tree.
	 */
	public void removeNodes(final DefaultMutableTreeNode node)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				if (node == null || node.getParent() == null || node.getRoot() != topNode)
					return;
				stille++;
				try
				{
					model.removeNodeFromParent(node);
				}
				finally
				{
					stille--;
				}
			}
		});
	}

	/**
	 * Shows the nodes as they are now, after they were changed directly.
	 */
	public void forceUpdate()
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				synkroniser();
			}
		});
	}

	/**
	 * Tells the tree that everything below the top node may have changed, keeping the expanded
	 * nodes and the selection that are still in the tree; fires nothing.
	 */
	private void synkroniser()
	{
		List<TreePath> udfoldede = udfoldedeStier();
		TreePath[] valgte = jTree.getSelectionPaths();
		stille++;
		try
		{
			model.nodeStructureChanged(topNode);
			jTree.expandPath(new TreePath(topNode));
			for (TreePath treePath : udfoldede)
				if (erITraeet(treePath))
					jTree.expandPath(treePath);
			List<TreePath> nyeValgte = new ArrayList<TreePath>();
			if (valgte != null)
				for (TreePath treePath : valgte)
					if (erITraeet(treePath))
						nyeValgte.add(treePath);
			jTree.setSelectionPaths(nyeValgte.toArray(new TreePath[0]));
		}
		finally
		{
			stille--;
		}
	}

	public void expandAll()
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				// Rows grow while expanding, so the loop also reaches the new ones.
				for (int row = 0; row < jTree.getRowCount(); row++)
					jTree.expandRow(row);
			}
		});
	}

	/**
	 * Expands the selected nodes and all nodes below them.
	 */
	public void expandSelected()
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				TreePath[] valgte = jTree.getSelectionPaths();
				if (valgte == null)
					return;
				for (TreePath treePath : valgte)
					udfoldUnder((DefaultMutableTreeNode) treePath.getLastPathComponent());
			}
		});
	}

	/**
	 * Frees the listeners; the tree is not changed afterwards. Its nodes and selection are kept, as
	 * a dialog reads the selection it was closed with after its dispose (e.g. Vælg kategorier).
	 */
	public void dispose()
	{
		treeSelectionListeners.clear();
	}

	/* -------------------------------------------------------------- selection */

	/**
	 * The selected nodes in selection order, or null when none is selected.
	 */
	public DefaultMutableTreeNode[] getSelectedNodes()
	{
		TreePath[] valgte = jTree.getSelectionPaths();
		if (valgte == null || valgte.length == 0)
			return null;
		DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[valgte.length];
		for (int i = 0; i < valgte.length; i++)
			nodes[i] = (DefaultMutableTreeNode) valgte[i].getLastPathComponent();
		return nodes;
	}

	/**
	 * The user object of the (first) selected node, or null.
	 */
	public Object getSelectedUserObject()
	{
		TreePath treePath = jTree.getSelectionPath();
		if (treePath == null)
			return null;
		return ((DefaultMutableTreeNode) treePath.getLastPathComponent()).getUserObject();
	}

	/**
	 * The user objects of the selected nodes, or null when none is selected.
	 */
	public Object[] getSelectedUserObjects()
	{
		DefaultMutableTreeNode[] nodes = getSelectedNodes();
		if (nodes == null)
			return null;
		Object[] userObjects = new Object[nodes.length];
		for (int i = 0; i < nodes.length; i++)
			userObjects[i] = nodes[i].getUserObject();
		return userObjects;
	}

	/**
	 * The selected paths; empty when none is selected.
	 */
	public TreePath[] getSelectedTreePath()
	{
		TreePath[] valgte = jTree.getSelectionPaths();
		return valgte == null ? new TreePath[0] : valgte;
	}

	public void setSelectedNode(DefaultMutableTreeNode node)
	{
		setSelectedNode(node, false);
	}

	/**
	 * Selects only node (null: nothing), expanding its parents.
	 *
	 * @param fyrEvent true: the selection listeners hear a change of the selection
	 */
	public void setSelectedNode(final DefaultMutableTreeNode node, final boolean fyrEvent)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				vaelg(node, fyrEvent, false);
			}
		});
	}

	public void setSelectedUserObject(Object userObject)
	{
		setSelectedUserObject(userObject, false);
	}

	/**
	 * Selects only the first node (top down) whose user object equals userObject; nothing when
	 * there is none.
	 *
	 * @param fyrEvent true: the selection listeners hear a change of the selection
	 */
	public void setSelectedUserObject(final Object userObject, final boolean fyrEvent)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				vaelg(userObject == null ? null : findNode(userObject), fyrEvent, false);
			}
		});
	}

	/**
	 * Selects every node whose user object is in userObjects.
	 */
	public void setSelectedUserObjects(final List<?> userObjects)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				List<TreePath> stier = new ArrayList<TreePath>();
				Enumeration<?> nodes = topNode.preorderEnumeration();
				nodes.nextElement();
				while (nodes.hasMoreElements())
				{
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
					if (userObjects != null && userObjects.contains(node.getUserObject()))
						stier.add(new TreePath(node.getPath()));
				}
				stille++;
				try
				{
					jTree.setSelectionPaths(stier.toArray(new TreePath[0]));
				}
				finally
				{
					stille--;
				}
			}
		});
	}

	/**
	 * Selects the first node of the first level (nothing when the tree is empty).
	 *
	 * @param fyrEvent true: the selection listeners hear a change of the selection
	 */
	public void selectFirstElement(final boolean fyrEvent)
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				vaelg(topNode.getChildCount() == 0 ? null : (DefaultMutableTreeNode) topNode.getFirstChild(), fyrEvent, false);
			}
		});
	}

	/**
	 * Selects the last node of the first level (the newest entry) and scrolls it into view; the
	 * selection listeners hear the change.
	 */
	public void selectLastElement()
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				vaelg(topNode.getChildCount() == 0 ? null : (DefaultMutableTreeNode) topNode.getLastChild(), true, true);
			}
		});
	}

	/**
	 * Tells the selection listeners about the current selection, changed or not.
	 */
	public void fireSelectionListener()
	{
		iEventTraad(new Runnable()
		{
			@Override
			public void run()
			{
				TreePath[] valgte = jTree.getSelectionPaths();
				TreeSelectionEvent event;
				if (valgte == null || valgte.length == 0)
					event = new TreeSelectionEvent(jTree, new TreePath(topNode), false, null, null);
				else
				{
					boolean[] nye = new boolean[valgte.length];
					Arrays.fill(nye, true);
					event = new TreeSelectionEvent(jTree, valgte, nye, null, jTree.getLeadSelectionPath());
				}
				for (TreeSelectionListener treeSelectionListener : treeSelectionListeners)
					treeSelectionListener.valueChanged(event);
			}
		});
	}

	public void addTreeSelectionListener(TreeSelectionListener treeSelectionListener)
	{
		treeSelectionListeners.add(treeSelectionListener);
	}

	public void removeTreeSelectionListener(TreeSelectionListener treeSelectionListener)
	{
		treeSelectionListeners.remove(treeSelectionListener);
	}

	/**
	 * true: several nodes can be selected, and a plain click adds or removes a node; false: as
	 * setMultiSelection(false).
	 */
	public void setToggleSelection(boolean toggle)
	{
		if (!toggle)
		{
			setMultiSelection(false);
			return;
		}
		jTree.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		toggleSelection = true;
	}

	/**
	 * true: several nodes can be selected with Ctrl and Shift; false: one node only.
	 */
	public void setMultiSelection(boolean multiSelection)
	{
		toggleSelection = false;
		jTree.getSelectionModel().setSelectionMode(multiSelection ? TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION : TreeSelectionModel.SINGLE_TREE_SELECTION);
	}

	/**
	 * Letter keys no longer jump to nodes (so they are free for shortcut keys).
	 */
	public void removeFirstLetterNavigation()
	{
		foersteBogstavNavigation = false;
	}

	/* -------------------------------------------------------------- scrolling */

	public void scrollSelectedToVisibleInvokeLater()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				TreePath treePath = jTree.getLeadSelectionPath();
				if (treePath != null)
					jTree.scrollPathToVisible(treePath);
			}
		});
	}

	public void scrollSelectedToCenterVisibleInvokeLater()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				TreePath treePath = jTree.getLeadSelectionPath();
				if (treePath != null)
					scrollToCenterVisible(treePath);
			}
		});
	}

	/**
	 * Scrolls so the node of treePath is in the middle of the view (as far as the tree reaches).
	 */
	public void scrollToCenterVisible(TreePath treePath)
	{
		jTree.makeVisible(treePath);
		Rectangle bounds = jTree.getPathBounds(treePath);
		if (bounds == null)
			return;
		int hoejde = getViewport().getExtentSize().height;
		jTree.scrollRectToVisible(new Rectangle(bounds.x, bounds.y + bounds.height / 2 - hoejde / 2, bounds.width, hoejde));
	}

	/* ------------------------------------------------- input goes to the tree */

	@Override
	public void addKeyListener(KeyListener keyListener)
	{
		if (jTree == null)
			super.addKeyListener(keyListener);
		else
			jTree.addKeyListener(keyListener);
	}

	@Override
	public void addMouseListener(MouseListener mouseListener)
	{
		if (jTree == null)
			super.addMouseListener(mouseListener);
		else
			jTree.addMouseListener(mouseListener);
	}

	@Override
	public boolean hasFocus()
	{
		return jTree != null && jTree.hasFocus();
	}

	@Override
	public boolean requestFocusInWindow()
	{
		return jTree.requestFocusInWindow();
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		if (jTree != null)
			jTree.setEnabled(enabled);
	}

	/* ---------------------------------------------------------------- helpers */

	private void vaelg(DefaultMutableTreeNode node, boolean fyrEvent, boolean scrollTilSynlig)
	{
		if (!fyrEvent)
			stille++;
		try
		{
			if (node == null || node == topNode || node.getRoot() != topNode)
			{
				jTree.clearSelection();
				return;
			}
			TreePath treePath = new TreePath(node.getPath());
			jTree.makeVisible(treePath);
			if (jTree.getRowForPath(treePath) == -1)
			{
				// The node was put in directly and the tree does not know it yet.
				synkroniser();
				jTree.makeVisible(treePath);
			}
			jTree.setSelectionPath(treePath);
			if (scrollTilSynlig)
				jTree.scrollPathToVisible(treePath);
		}
		finally
		{
			if (!fyrEvent)
				stille--;
		}
	}

	private DefaultMutableTreeNode findNode(Object userObject)
	{
		Enumeration<?> nodes = topNode.preorderEnumeration();
		nodes.nextElement();
		while (nodes.hasMoreElements())
		{
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) nodes.nextElement();
			if (userObject.equals(node.getUserObject()))
				return node;
		}
		return null;
	}

	private void udfoldUnder(DefaultMutableTreeNode node)
	{
		if (node.isLeaf())
			return;
		jTree.expandPath(new TreePath(node.getPath()));
		for (int i = 0; i < node.getChildCount(); i++)
			udfoldUnder((DefaultMutableTreeNode) node.getChildAt(i));
	}

	private List<TreePath> udfoldedeStier()
	{
		List<TreePath> stier = new ArrayList<TreePath>();
		Enumeration<TreePath> udfoldede = jTree.getExpandedDescendants(new TreePath(topNode));
		if (udfoldede != null)
			while (udfoldede.hasMoreElements())
				stier.add(udfoldede.nextElement());
		return stier;
	}

	private boolean erITraeet(TreePath treePath)
	{
		Object[] dele = treePath.getPath();
		if (dele.length == 0 || dele[0] != topNode)
			return false;
		for (int i = 1; i < dele.length; i++)
			if (((DefaultMutableTreeNode) dele[i]).getParent() != dele[i - 1])
				return false;
		return true;
	}

	/**
	 * Each path as the user objects below the top node.
	 */
	private static List<List<Object>> brugerObjektStier(Iterable<TreePath> stier)
	{
		List<List<Object>> resultat = new ArrayList<List<Object>>();
		for (TreePath treePath : stier)
		{
			List<Object> sti = new ArrayList<Object>();
			Object[] dele = treePath.getPath();
			for (int i = 1; i < dele.length; i++)
				sti.add(((DefaultMutableTreeNode) dele[i]).getUserObject());
			resultat.add(sti);
		}
		return resultat;
	}

	private static List<List<Object>> brugerObjektStier(TreePath[] stier)
	{
		List<TreePath> liste = new ArrayList<TreePath>();
		if (stier != null)
			for (TreePath treePath : stier)
				liste.add(treePath);
		return brugerObjektStier(liste);
	}

	/**
	 * The path in the current tree through the user objects of sti, or null.
	 */
	private TreePath findSti(List<Object> sti)
	{
		DefaultMutableTreeNode node = topNode;
		for (Object userObject : sti)
		{
			DefaultMutableTreeNode fundet = null;
			for (int i = 0; i < node.getChildCount(); i++)
			{
				DefaultMutableTreeNode barn = (DefaultMutableTreeNode) node.getChildAt(i);
				Object barnObjekt = barn.getUserObject();
				if (barnObjekt == null ? userObject == null : barnObjekt.equals(userObject))
				{
					fundet = barn;
					break;
				}
			}
			if (fundet == null)
				return null;
			node = fundet;
		}
		return new TreePath(node.getPath());
	}

	/**
	 * With toggle selection a plain left click acts as a click with the toggle modifier.
	 */
	private MouseEvent somToggle(MouseEvent e)
	{
		if (!toggleSelection || !SwingUtilities.isLeftMouseButton(e) || e.isShiftDown() || e.isControlDown() || e.isMetaDown() || e.isAltDown())
			return e;
		int toggleMaske = Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
		return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx() | toggleMaske, e.getX(), e.getY(), e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}

	private static void iEventTraad(Runnable runnable)
	{
		if (SwingUtilities.isEventDispatchThread())
			runnable.run();
		else
			SwingUtilities.invokeLater(runnable);
	}
}
