/*
 * Checks ScanOptimize.optimizeQuery, which turns a where-condition into groups of column ranges.
 * Each group is an and of ranges, and the groups are joined by or. The result is rendered as text
 * through Range.toString, so one string states both the grouping and each bound. The tests cover
 * and, or, not, brackets, a malformed condition, copies of shared nodes and ScanTree.printTree
 * output.
 */
package ict.ocrabase.main.java.client.ccindex.sqlquery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.hadoop.hbase.client.ccindex.Range;
import org.junit.Test;

public class ScanOptimizeTest {

	/**
	 * The groups of the optimized condition joined by " | ", each the ranges of one and; empty
	 * groups are left out.
	 */
	private static String ranges(Range[][] result) {
		// A null result, from a malformed condition, stays null, so tests can tell it apart from
		// "", which means every group was empty.
		if (result == null) {
			return null;
		}
		StringBuilder text = new StringBuilder();
		for (Range[] group : result) {
			// An empty group is a contradictory and, so skipping it renders "A > 'm' and A < 'c'"
			// as "".
			if (group.length == 0) {
				continue;
			}
			if (text.length() > 0) {
				text.append(" | ");
			}
			for (int i = 0; i < group.length; i++) {
				text.append(i > 0 ? " " : "").append(group[i]);
			}
		}
		return text.toString();
	}

	private static String optimize(String condition) {
		return ranges(new ScanOptimize().optimizeQuery(condition));
	}

	@Test
	public void andEqualsAndContradiction() {
		assertEquals("A[a,-] B[-,b]", optimize("A > 'a' and B < 'b'"));
		// Two bounds on one column in an and intersect into one range.
		assertEquals("A[a,m]", optimize("A > 'a' and A < 'm'"));
		assertEquals("", optimize("A > 'm' and A < 'c'"));
		// Equality sets both bounds to the same value.
		assertEquals("A[m,m]", optimize("A = 'm'"));
	}

	@Test
	public void or() {
		assertEquals("cf1:c1[x,-] | cf1:c2[-,b]", optimize("cf1:c1 > 'x' or cf1:c2 < 'b'"));
		// A > 'c' lies inside A > 'a', so the or keeps only the wider range.
		assertEquals("A[a,-]", optimize("A > 'a' or A > 'c'"));
		assertEquals("A[-,c] | A[m,-]", optimize("A < 'c' or A > 'm'"));
		// The first bracket contradicts itself and drops out, leaving one group.
		assertEquals("B[b,-] C[c,-]", optimize("(A > 'm' and A < 'c') or (B > 'b' and C > 'c')"));
	}

	@Test
	public void notAtTheTop() {
		assertEquals("A[-,m]", optimize("not A > 'm'"));
		// Negated equality splits into a range below m and one above it, each rendered with m as
		// its bound.
		assertEquals("A[-,m] | A[m,-]", optimize("not A = 'm'"));
		// The not is pushed inside the bracket: a negated and becomes an or of the negated parts.
		assertEquals("A[-,a] | B[-,b]", optimize("not (A > 'a' and B > 'b')"));
		assertEquals("A[a,-]", optimize("not not A > 'a'"));
	}

	@Test
	public void brackets() {
		assertEquals("A[a,-]", optimize("(A > 'a')"));
		assertEquals("A[a,-] B[b,-]", optimize("A > 'a' and (B > 'b')"));
		assertEquals("A[-,a]", optimize("not (A > 'a')"));
		assertEquals("A[a,-] B[b,-]", optimize("((A > 'a' and B > 'b'))"));
	}

	@Test
	public void conditionWithoutAnOperatorIsAnError() {
		// Two conditions with no operator between them set errorFlag to 1, and optimizeQuery then
		// returns null.
		ScanTree tree = new ScanTree("A > 'a' B > 'b'");
		assertEquals(1, tree.errorFlag);
		assertEquals(null, optimize("A > 'a' B > 'b'"));
	}

	@Test
	public void copiedNodesHaveTheirOwnRanges() {
		// Distributing the and gives four groups. Merging A[a,-] with A[-,m] into A[a,m] in the
		// first group must leave A[a,-] in the second and A[-,m] in the third untouched.
		assertEquals("A[a,m] | C[c,-] A[a,-] | A[-,m] B[b,-] | C[c,-] B[b,-]",
				optimize("(A > 'a' or B > 'b') and (A < 'm' or C > 'c')"));
		// Only the split of not B = 'b' remains; the bracketed contradiction adds no range to
		// either group.
		assertEquals("B[-,b] | B[b,-]", optimize("not (B = 'b' or (A > 'm' and A < 'c'))"));
	}

	@Test
	public void conditionGivenToTheConstructor() {
		String condition = "A > 'a' and B > 'b'";
		assertEquals("A[a,-] B[b,-]",
				ranges(new ScanOptimize(condition).optimizeQuery(condition)));
	}

	/**
	 * The lines that printTree prints for the tree's head.
	 */
	private static String[] printed(ScanTree tree) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// System.out is swapped for a buffer and put back in finally, so a throwing printTree
		// cannot leave output redirected for later tests.
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			tree.printTree(tree.getHead());
		} finally {
			System.setOut(stdout);
		}
		return out.toString().split("\n");
	}

	@Test
	public void printTree() {
		String[] lines = printed(new ScanTree("A > 'a' and not B > 'b'"));
		// The "and" heads the tree on the first line, and the negated B sits on its own line below
		// A.
		assertTrue(lines[0].contains("and"));
		assertTrue(lines[1].contains("A") && lines[1].contains("not"));
		assertTrue(lines[2].contains("B"));

		lines = printed(new ScanTree(
				"A > 'a' and B > 'b' and C > 'c' and D > 'd' and E > 'e' and F > 'f'"));
		// A chain of six conditions prints on six lines, with A and B together on the last.
		assertEquals(6, lines.length);
		assertTrue(lines[5].contains("A") && lines[5].contains("B"));
	}
}
