/*
 * Base type of the condition tree. The two constants tag the node kinds.
 */
package ict.ocrabase.main.java.client.ccindex.sqlquery;

/**
 * 抽象树节点类，包括逻辑节点（and，or，not）和范围节点
 *
 */
class TreeNode {

	public static final int logicNode = 1; //逻辑节点
	public static final int rangeNode = 2; //范围节点
	

}
