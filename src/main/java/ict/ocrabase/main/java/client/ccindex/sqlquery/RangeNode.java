package ict.ocrabase.main.java.client.ccindex.sqlquery;

import org.apache.hadoop.hbase.client.ccindex.Range;

/**
 * 封装一个查询的范围
 * startRow <= {<,<=} A <{>,>=} endRow
 * 假设这里的startRow,endRow存放的就是我们想要的值
 * 即 A > 1,value中Row=1, endRoe = null
 */
class RangeNode extends TreeNode{

	public String indexID = null;
	public String indexStartRowSring = null;
	public String indexStopRowSring = null;
	/**
	 * Every node starts with its own Range object rather than null.
	 */
	public Range range = new Range();
}
