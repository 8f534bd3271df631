/*
 * Builds a ScanTree from a condition string and asks it for optimized ranges. optimizeQuery
 * creates the tree if the no-argument constructor left it null, then calls treeConducter before
 * optimize on the tree's head. A false result from treeConducter makes it return null.
 */
package ict.ocrabase.main.java.client.ccindex.sqlquery;

import org.apache.hadoop.hbase.client.ccindex.Range;

/**
 * 查询算法的主要方法
 * 根据给定的搜索条件建立一棵树,然后调用ScanTree的优化方法
 * 返回 Range[][] ,优化之后的二维数组，以这个数组来进行多维范围查泼
 *
 */
public class ScanOptimize {

	protected ScanTree scanTree;

	public ScanOptimize() {
		scanTree = null;
	}

	public ScanOptimize(String searchSQL) {
		scanTree = new ScanTree(searchSQL);
	}

	/**
	 * 对查泼的条件进行优化,返回Range[][]
	 * @param searchSQL 查询条件
	 * @return Range[][] 优化之后的多维范围
	 */
	public Range[][] optimizeQuery(String searchSQL) {
		Range[][] res = null;

		if (scanTree == null) {
			scanTree = new ScanTree();
		}

		if (scanTree.treeConducter(searchSQL)) {
			res = scanTree.optimize(scanTree.getHead());
		}

		return res;
	}

}
