package ict.ocrabase.main.java.client.ccindex.sqlquery;

/**
 * 逻辑节点,包括逻辑与and 逻辑或or,逻辑非not
 *
 */
class LogicNode extends TreeNode{
	public static final int logicAnd = 1; //AND操作
	public static final int logicOr = 2; //OR操作
	public static final int logicNot = 3; //NOT操作
	public static final int logicRelation = 4; //NOT节点在树中的操作
	
	/**
	 * Holds logicAnd, logicOr or logicRelation (a not node in the tree); 0 means the operator is
	 * not set yet.
	 */
	public int operator = 0;
}
