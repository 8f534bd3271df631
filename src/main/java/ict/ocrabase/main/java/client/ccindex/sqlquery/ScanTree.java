/*
 * Parses a condition such as a > '3' and (b = 'x' or not c < 'y') into a binary tree held in
 * parallel arrays of 50 slots, then rewrites that tree into rows of Range objects. treeConducter
 * tokenizes the text and turns each column, relation and quoted value triple into a range leaf. It
 * then hands the remaining token list to treeBranch, which builds and, or and not nodes above the
 * leaves. optimize walks the tree bottom-up, merging ranges on one column, pushing negations down
 * onto the leaves and dropping empty branches, and at the root it calls getRange. getRange
 * distributes and over or until the tree is an or of and groups, and toRangeMatrix flattens that
 * into one Range row per group; all of these share the slot arrays and head, so optimize must
 * follow a successful parse.
 */
package ict.ocrabase.main.java.client.ccindex.sqlquery;

import java.util.Arrays;

import org.apache.hadoop.hbase.client.ccindex.Range;
import org.apache.hadoop.hbase.util.Bytes;

public class ScanTree {

  /**
   * Number of node slots; every per-node array and the parser's token lists share this capacity,
   * and findEmptyNode returns -1 once all slots are taken.
   */
  final int maxSize = 50;
  /**
   * Slot of the root node; treeConducter sets it, and optimizeNode can move it when a not node at
   * the root is replaced by its child.
   */
  int head = 0;

  /**
   * Child and parent links between slots, with -1 for none; removeNode and copyNode keep the
   * parent links in step with the child links.
   */
  int[] leftNode = new int[maxSize];
  int[] rightNode = new int[maxSize];
  int[] parentNode = new int[maxSize];
  /**
   * Kind of node in each slot, TreeNode.rangeNode or TreeNode.logicNode, or -1 when the slot is
   * free; isEmpty and findEmptyNode read only this array.
   */
  int[] catalogue = new int[maxSize];
  /**
   * Payload objects for every slot, made once in the constructor and reused; only the one matching
   * catalogue for that slot holds meaningful data.
   */
  LogicNode[] logicNode = new LogicNode[maxSize];
  RangeNode[] rangeNode = new RangeNode[maxSize];

  String searchSQL = "";
  /**
   * Set by treeConducter when parsing fails: errorFlag becomes 1 and errorMsg names the rejected
   * condition.
   */
  String errorMsg = null;
  int errorFlag = 0;
  Range[][] ranges = null;

  /**
   * Creates all payload objects up front and marks every slot free, so later code fills slots
   * without allocating.
   */
  ScanTree() {
    for (int i = 0; i < maxSize; i++) {
      logicNode[i] = new LogicNode();
      rangeNode[i] = new RangeNode();

    }
    zeroTree();
    return;
  }

  /**
   * Token codes. Codes below logic are not, and, or and the brackets, which pass straight into the
   * logic list; codes from logic up to keyWord are the three relations; keyWord plus n names the
   * n-th column word, and keyValue plus n the n-th quoted value, or in the logic list the range
   * node in slot n.
   */
  protected class StringElement {
    public static final int logicNot = 0;
    public static final int logicAnd = 1;
    public static final int logicOr = 2;
    public static final int logicRelation = 3;
    public static final int logicBracketL = 4;
    public static final int logicBracketR = 5;
    public static final int logic = 6;
    public static final int relationBig = 7;
    public static final int relationSmall = 8;
    public static final int relationEqual = 9;
    public static final int keyWord = 10;
    public static final int keyValue = 100;
  }

  /**
   * Parses the condition at once; the boolean result of treeConducter is not kept, so callers
   * check errorFlag afterwards.
   */
  public ScanTree(String searSQL) {
    this();
    treeConducter(searSQL);

  }

  /**
   * Tokenizes the condition into stokenList, folds each relation triple into a range node in slots
   * 0, 1, 2 and so on, then builds logic nodes above them with treeBranch. Any failure, whether
   * thrown on purpose or from an index running past the 50-entry lists, lands in the catch, which
   * sets the error fields and returns false.
   */
  boolean treeConducter(String searSQL) {
    // The appended space makes a final word end in the space case, which flushes it; without it a
    // trailing word would leave state 1 and be rejected below.
    searchSQL = searSQL + " ";
    errorFlag = 0;
    char c;
    int index = 0;
    int begIndex = -1;
    int endIndex = -1;
    int state = 0; // 1: key word; 2: quoted value
    int length = searchSQL.length();

    if (length < 1) {
      System.out.printf("");
      return false;
    }

    // search words --> key word || key value || etc
    String[] keyWordList = new String[maxSize];
    String[] keyValueList = new String[maxSize];
    int wordIndex = 0;
    int valueIndex = 0;
    int[] stokenList = new int[maxSize];
    int listIndex = 0;

    // Clears links left from any earlier parse; range and logic payloads are simply overwritten.
    zeroTree();
    try {

      while (true) {

        if (index >= length)
          break;
        c = searchSQL.charAt(index++);

        switch (c) {
        // A space ends a word in state 1, is skipped between tokens and, inside quotes, only
        // widens the value span.
        case ' ':
          if (state == 0) {
          } else if (state == 1) {
            keyWordList[wordIndex] = searSQL.substring(begIndex, endIndex);
            if (keyWordList[wordIndex].compareTo("and") == 0) {
              stokenList[listIndex++] = StringElement.logicAnd;
            } else if (keyWordList[wordIndex].compareTo("or") == 0) {
              stokenList[listIndex++] = StringElement.logicOr;
            } else if (keyWordList[wordIndex].compareTo("not") == 0) {
              stokenList[listIndex++] = StringElement.logicNot;
            } else {
              // Column words are numbered in order. For a > '1' and b = '2' the tokens are
              // keyWord, relationBig, keyValue, logicAnd, keyWord + 1, relationEqual, keyValue +
              // 1.
              stokenList[listIndex++] = StringElement.keyWord + wordIndex;
              wordIndex++;
            }
            state = 0;
            continue;
          } else if (state == 2) {
            endIndex++;
          }
          continue;
        case '<':
          if (state == 0) {
            stokenList[listIndex++] = StringElement.relationSmall;
            continue;
          } else if (state == 1) {
            keyWordList[wordIndex] = searSQL.substring(begIndex, endIndex);
            if (keyWordList[wordIndex].compareTo("and") == 0) {
              stokenList[listIndex++] = StringElement.logicAnd;
            } else if (keyWordList[wordIndex].compareTo("or") == 0) {
              stokenList[listIndex++] = StringElement.logicOr;
            } else if (keyWordList[wordIndex].compareTo("not") == 0) {
              stokenList[listIndex++] = StringElement.logicNot;
            } else {
              stokenList[listIndex++] = StringElement.keyWord + wordIndex;
              wordIndex++;
            }
            // The operator character ended a word: after flushing the word, index steps back so
            // the next pass reads this character again in state 0 and emits its own token. For
            // a<'5' this gives keyword, relationSmall, value.
            index--;
            state = 0;
            continue;
          } else if (state == 2) {
            endIndex++;
          }
          continue;
        case '>':
          if (state == 0) {
            stokenList[listIndex++] = StringElement.relationBig;
            continue;
          } else if (state == 1) {
            keyWordList[wordIndex] = searSQL.substring(begIndex, endIndex);
            if (keyWordList[wordIndex].compareTo("and") == 0) {
              stokenList[listIndex++] = StringElement.logicAnd;
            } else if (keyWordList[wordIndex].compareTo("or") == 0) {
              stokenList[listIndex++] = StringElement.logicOr;
            } else if (keyWordList[wordIndex].compareTo("not") == 0) {
              stokenList[listIndex++] = StringElement.logicNot;
            } else {
              stokenList[listIndex++] = StringElement.keyWord + wordIndex;
              wordIndex++;
            }
            index--;
            state = 0;
            continue;
          } else if (state == 2) {
            endIndex++;
          }
          continue;
        case '=':
          if (state == 0) {
            stokenList[listIndex++] = StringElement.relationEqual;
            continue;
          } else if (state == 1) {
            keyWordList[wordIndex] = searSQL.substring(begIndex, endIndex);
            if (keyWordList[wordIndex].compareTo("and") == 0) {
              stokenList[listIndex++] = StringElement.logicAnd;
            } else if (keyWordList[wordIndex].compareTo("or") == 0) {
              stokenList[listIndex++] = StringElement.logicOr;
            } else if (keyWordList[wordIndex].compareTo("not") == 0) {
              stokenList[listIndex++] = StringElement.logicNot;
            } else {
              stokenList[listIndex++] = StringElement.keyWord + wordIndex;
              wordIndex++;
            }
            index--;
            state = 0;
            continue;
          } else if (state == 2) {
            endIndex++;
          }
          continue;
        case '(':
          if (state == 0) {
            stokenList[listIndex++] = StringElement.logicBracketL;
            continue;
          } else if (state == 1) {
            keyWordList[wordIndex] = searSQL.substring(begIndex, endIndex);
            if (keyWordList[wordIndex].compareTo("and") == 0) {
              stokenList[listIndex++] = StringElement.logicAnd;
            } else if (keyWordList[wordIndex].compareTo("or") == 0) {
              stokenList[listIndex++] = StringElement.logicOr;
            } else if (keyWordList[wordIndex].compareTo("not") == 0) {
              stokenList[listIndex++] = StringElement.logicNot;
            } else {
              stokenList[listIndex++] = StringElement.keyWord + wordIndex;
              wordIndex++;
            }
            index--;
            state = 0;
            continue;
          } else if (state == 2) {
            endIndex++;
          }
          continue;

        case ')':
          if (state == 0) {
            stokenList[listIndex++] = StringElement.logicBracketR;
            continue;
          } else if (state == 1) {
            keyWordList[wordIndex] = searSQL.substring(begIndex, endIndex);
            if (keyWordList[wordIndex].compareTo("and") == 0) {
              stokenList[listIndex++] = StringElement.logicAnd;
            } else if (keyWordList[wordIndex].compareTo("or") == 0) {
              stokenList[listIndex++] = StringElement.logicOr;
            } else if (keyWordList[wordIndex].compareTo("not") == 0) {
              stokenList[listIndex++] = StringElement.logicNot;
            } else {
              stokenList[listIndex++] = StringElement.keyWord + wordIndex;
              wordIndex++;
            }
            index--;
            state = 0;
            continue;
          } else if (state == 2) {
            endIndex++;
          }
          continue;
        case '\'':
          if (state == 0) {
            state = 2;
            // The value starts after the opening quote, and endIndex grows by one per character
            // until the closing quote, so for 'ab' the span is the two letters.
            begIndex = index;
            endIndex = index;
          } else if (state == 1) {
            // A quote straight after a word with no separator, as in a'5', fails the parse.
            throw new Exception("");
          } else if (state == 2) {
            keyValueList[valueIndex] = searSQL.substring(begIndex, endIndex);
            stokenList[listIndex++] = StringElement.keyValue + valueIndex;
            valueIndex++;
            state = 0;
          }
          continue;
        default:
          if (state == 0) {
            state = 1;
            // index has already moved past c, so index - 1 is where the word starts.
            begIndex = index - 1;
            endIndex = index;
          } else if (state == 1) {
            endIndex++;
          } else if (state == 2) {
            endIndex++;
          }
          continue;
        }// switch

      }

      // An unclosed quote leaves state 2 here and fails the parse; state 1 cannot remain, because
      // the appended space flushes it.
      if (state != 0) {
        throw new Exception("");
      }

      // Second pass: brackets and logic words are copied into logicList, and each relation triple
      // is replaced by a single reference to its range node.
      int[] logicList = new int[maxSize];
      index = 0;
      int logicIndex = 0;
      int treeIndex = 0;
      while (index < listIndex) {

        if (stokenList[index] < StringElement.logic) {

          logicList[logicIndex++] = stokenList[index++];
        } else {
          int t1 = -1;
          int t2 = -1;
          int t3 = -1;
          // The three tokens may come in any order, since each is recognized by its code range;
          // '5' > a and a > '5' both give a range with start '5' on column a. Entries past
          // listIndex hold 0, a logic code, so a short triple leaves one of t1, t2 or t3 unset.
          for (int i = index; i < index + 3; i++) {
            if (stokenList[i] >= StringElement.keyValue) {
              t2 = i;
            } else if (stokenList[i] >= StringElement.keyWord) {
              t1 = i;
            } else if (stokenList[i] >= StringElement.logic) {
              t3 = i;
            }

          }
          if (t2 < 0 || t1 < 0 || t3 < 0) {
            throw new Exception("");
          } else {
            // Range nodes take slots in order of appearance, so treeIndex ends equal to the number
            // of ranges and logic nodes are placed after them.
            catalogue[treeIndex] = TreeNode.rangeNode;
            int temp = stokenList[t1] - StringElement.keyWord;
            rangeNode[treeIndex].indexID = keyWordList[temp];
            rangeNode[treeIndex].range.setColumn(Bytes
                .toBytes(keyWordList[temp]));
            // = sets start and stop to the value; > sets only the start and < only the stop, with
            // null meaning no bound on that side.
            switch (stokenList[t3]) {
            case StringElement.relationEqual:
              rangeNode[treeIndex].indexStartRowSring = keyValueList[stokenList[t2]
                  - StringElement.keyValue];
              rangeNode[treeIndex].indexStopRowSring = keyValueList[stokenList[t2]
                  - StringElement.keyValue];
              rangeNode[treeIndex].range
                  .setStart(Bytes
                      .toBytes(rangeNode[treeIndex].indexStartRowSring));
              rangeNode[treeIndex].range.setEnd(Bytes
                  .toBytes(rangeNode[treeIndex].indexStopRowSring));
              break;
            case StringElement.relationBig:
              rangeNode[treeIndex].indexStartRowSring = keyValueList[stokenList[t2]
                  - StringElement.keyValue];
              rangeNode[treeIndex].indexStopRowSring = null;
              rangeNode[treeIndex].range
                  .setStart(Bytes
                      .toBytes(rangeNode[treeIndex].indexStartRowSring));
              rangeNode[treeIndex].range.setEnd(null);
              break;
            case StringElement.relationSmall:
              rangeNode[treeIndex].indexStartRowSring = null;
              rangeNode[treeIndex].indexStopRowSring = keyValueList[stokenList[t2]
                  - StringElement.keyValue];
              rangeNode[treeIndex].range.setStart(null);
              rangeNode[treeIndex].range
                  .setEnd(Bytes
                      .toBytes(rangeNode[treeIndex].indexStopRowSring));
              break;
            default:
              break;
            }
            // add the range node to logicList
            logicList[logicIndex++] = StringElement.keyValue + treeIndex;

            index += 3;
            treeIndex++;
          }// else
        }

      }

      // Starting the free-slot search at treeIndex keeps logic nodes off the range slots; a result
      // below 0 means the token list did not form one expression.
      this.head = treeBranch(logicList, 0, logicIndex - 1, treeIndex);
      if (this.head < 0) {
        throw new Exception("");
      }

    } catch (Exception e) {
      errorFlag = 1;
      errorMsg = "Invalid query condition: " + searSQL;
      System.out.printf("ERROR! %s %s%n", errorMsg, e.getLocalizedMessage());
      return false;
    }

    return true;
  }

  /**
   * Frees every slot and clears all links; the payload objects are left as they are.
   */
  protected void zeroTree() {
    for (int i = 0; i < maxSize; i++) {
      leftNode[i] = -1;
      rightNode[i] = -1;
      parentNode[i] = -1;
      catalogue[i] = -1;
    }
  }

  /**
   * Prints the tree level by level in heap layout: the root at position 1 and the children of
   * position p at 2p and 2p+1, with -- where no node sits.
   */
  public void printTree(int headIndex) {
    // heap positions run to 2^height, more than maxSize in a deep tree
    int[] nodeIndex = new int[2 << treeHeight(headIndex)];
    int[] index = new int[maxSize];

    for (int i = 0; i < nodeIndex.length; i++) {
      nodeIndex[i] = -1;
    }
    // index maps a slot to its heap position; fillNodeIndex reads the parent's position to place
    // each child.
    nodeIndex[1] = headIndex;
    index[headIndex] = 1;

    int heightL = fillNodeIndex(nodeIndex, index, leftNode[headIndex]);
    int heightR = fillNodeIndex(nodeIndex, index, rightNode[headIndex]);
    int height = heightL;
    if (height < heightR)
      height = heightR;
    height++;

    int enter = 2;
    int t;
    // enter is the first position of the next level, so a newline comes before positions 2, 4, 8
    // and so on; with height 3 the loop prints 1, then 2 to 3, then 4 to 7.
    for (int i = 1; i < (1 << height); i++) {

      if (i >= enter) {
        enter <<= 1;
        System.out.println();
      }
      t = nodeIndex[i];
      if (t < 0 || catalogue[t] < 0) {
        System.out.printf("  --  ");
      } else {
        if (catalogue[t] == TreeNode.logicNode)
          switch (logicNode[t].operator) {
          case LogicNode.logicAnd:
            System.out.printf("  and  ");
            break;
          case LogicNode.logicOr:
            System.out.printf("  or  ");
            break;
          // A logicRelation node is the negation node that treeBranch creates for not, hence the
          // label.
          case LogicNode.logicRelation:
            System.out.printf("  not  ");
            break;
          default:
            break;
          }
        else if (catalogue[t] == TreeNode.rangeNode) {
          System.out.printf("  %s  ",
              rangeNode[t].indexID);

        }
      }

    }
    System.out.println();

  }

  /**
   * Puts node at its heap position under its parent, recurses into its children and returns the
   * number of levels from node down; it returns 0 for no node or for one whose parent does not
   * link back to it.
   */
  protected int fillNodeIndex(int[] nodeIndex, int[] index, int node) {
    int height = 0;
    if (node < 0)
      return 0;

    int temp = parentNode[node];
    if (temp < 0)
      return 0;

    if (leftNode[temp] == node) {
      int i = index[temp] * 2;
      nodeIndex[i] = node;
      index[node] = i;
    } else if (rightNode[temp] == node) {
      int i = index[temp] * 2 + 1;
      nodeIndex[i] = node;
      index[node] = i;

    } else {
      return 0;
    }

    int heightL = fillNodeIndex(nodeIndex, index, leftNode[node]);
    int heightR = fillNodeIndex(nodeIndex, index, rightNode[node]);
    height = heightL;
    if (height < heightR)
      height = heightR;

    return height + 1;
  }

  // the number of levels of the subtree under node
  protected int treeHeight(int node) {
    // A free slot or -1 counts as no level, so a single leaf gives 1 and printTree sizes nodeIndex
    // to 4.
    if (isEmpty(node))
      return 0;
    return 1 + Math.max(treeHeight(leftNode[node]), treeHeight(rightNode[node]));
  }

  public int getHead() {
    return this.head;
  }

  /**
   * Builds the subtree for logicList[begIndex..endIndex] and returns its root slot, or -1 if the
   * span is empty, holds tokens with no operator between them, or has a not that does not open it.
   * Range references resolve to their existing slots; each logic node takes the first free slot at
   * or after treeIndex.
   */
  protected int treeBranch(int[] logicList, int begIndex, int endIndex,
      int treeIndex) {
    int logicState = -1;
    int bracketNumber = 0;
    int ptr = 0;
    int ptrL = -1; // tree ptr
    int ptrR = -1;

    // find empty node position this branch
    ptr = treeIndex;
    while (catalogue[ptr] >= 0) {
      ptr++;
    }
    // headIndex is marked used only after both children are built; the children start their
    // searches at headIndex + 1 and headIndex + 2, which keeps them off it, and the right side's
    // search skips whatever the left side has marked.
    int headIndex = ptr;

    if (begIndex == endIndex) {
      if (logicList[begIndex] >= StringElement.keyValue) {
        // A lone range reference: subtracting keyValue gives back its slot.
        return logicList[begIndex] - StringElement.keyValue;
      } else {
        return -1;
      }
    }

    if (begIndex > endIndex) {
      return -1;
    }

    // if logicList[begin] = '(' && logicList[end] = ')' then reduce
    if ((logicList[begIndex] == StringElement.logicBracketL)
        && (logicList[endIndex] == StringElement.logicBracketR)) {
      // judge counts open brackets, starting at 1 for the first one. For (a) and (b) it reaches 0
      // at the first ), before endIndex, so the brackets are kept and the span is split at the
      // and; for ((a) and (b)) it reaches 0 only at the end, so the outer pair is stripped.
      int judge = 1;
      int i = begIndex + 1;
      while (true) {
        // track the bracket depth
        if (logicList[i] == StringElement.logicBracketR)
          judge--;
        if (logicList[i] == StringElement.logicBracketL)
          judge++;
        if (judge == 0) {
          // the first '(' is closed by the last ')', so strip them
          if (i == endIndex) {
            return treeBranch(logicList, begIndex + 1, endIndex - 1, treeIndex);
          }
          break;
        }
        i++;
      }

    }

    // parser: find the top-level operator that binds loosest
    int oper = -1;
    // Only operators at bracket depth 0 are candidates. A later and or or replaces an earlier
    // candidate when the current state is not above its LogicNode constant, so among equal
    // operators the last one wins and the left operand holds the earlier ones: a and b and c
    // splits as (a and b) and c. A not is taken only while no candidate exists.
    ptr = begIndex;
    while (ptr <= endIndex) {
      switch (logicList[ptr]) {

      case StringElement.logicAnd:
        if (logicState <= LogicNode.logicAnd) {
          if (bracketNumber == 0) {
            logicState = LogicNode.logicAnd;
            oper = ptr;
          }
        }
        break;

      case StringElement.logicOr:
        if (logicState <= LogicNode.logicOr) {
          if (bracketNumber == 0) {
            logicState = LogicNode.logicOr;
            oper = ptr;
          }
        }
        break;

      case StringElement.logicNot:
        if (logicState < 0) {
          if (bracketNumber == 0) {
            logicState = LogicNode.logicNot;
            oper = ptr;
          }
        }
        break;
      case StringElement.logicBracketL:
        bracketNumber++;
        break;

      case StringElement.logicBracketR:
        bracketNumber--;
        break;

      default:
        break;

      }// switch
      ptr++;
    }

    switch (logicState) {
    case LogicNode.logicAnd:
      // The node gets the span before oper as its left child and the span after it as its right; a
      // failed side fails the whole branch.
      ptrL = treeBranch(logicList, begIndex, oper - 1, headIndex + 1);
      ptrR = treeBranch(logicList, oper + 1, endIndex, headIndex + 2);
      if (ptrL < 0 || ptrR < 0) {
        return -1;
      } else {
        catalogue[headIndex] = TreeNode.logicNode;
        logicNode[headIndex].operator = LogicNode.logicAnd;
        leftNode[headIndex] = ptrL;
        rightNode[headIndex] = ptrR;
        parentNode[ptrL] = headIndex;
        parentNode[ptrR] = headIndex;

      }
      break;

    case LogicNode.logicOr:
      ptrL = treeBranch(logicList, begIndex, oper - 1, headIndex + 1);
      ptrR = treeBranch(logicList, oper + 1, endIndex, headIndex + 2);
      if (ptrL < 0 || ptrR < 0) {
        return -1;
      } else {
        catalogue[headIndex] = TreeNode.logicNode;
        logicNode[headIndex].operator = LogicNode.logicOr;
        leftNode[headIndex] = ptrL;
        rightNode[headIndex] = ptrR;
        parentNode[ptrL] = headIndex;
        parentNode[ptrR] = headIndex;

      }
      break;

    case LogicNode.logicRelation:

      break;

    case LogicNode.logicNot:
      // not must open the span. The negation is stored as a logicRelation node whose single child
      // sits on the left.
      if (oper != begIndex) {
        return -1;
      }
      ptrL = treeBranch(logicList, oper + 1, endIndex, headIndex + 1);
      if (ptrL < 0) {
        return -1;
      } else {
        catalogue[headIndex] = TreeNode.logicNode;
        logicNode[headIndex].operator = LogicNode.logicRelation;
        leftNode[headIndex] = ptrL;
        parentNode[ptrL] = headIndex;

      }
      break;

    default:
      // several elements and no operator between them
      return -1;

    }

    return headIndex;
  }

  /**
   * Optimizes the subtree bottom-up, children before their parent, and returns the Range rows only
   * from the call made on the head; other calls, and out-of-range or free slots, give null.
   */
  public Range[][] optimize(int index) {

    if (index < 0 || index >= maxSize)
      return null;

    if (catalogue[index] < 0)
      return null;

    optimize(leftNode[index]);
    optimize(rightNode[index]);
    // The head is read before optimizeNode, because removing a not at the root moves this.head to
    // its child and a later check would miss the root call.
    boolean isHead = index == head;
    optimizeNode(index);

    if (isHead) {
      return getRange();
    }
    return null;
  }

  /**
   * Simplifies the node at index in place, taking its children as already simplified; some
   * branches call it again on nodes they create. Returns -1 for a bad index or when a not over
   * and/or cannot be rewritten, otherwise 0.
   */
  public int optimizeNode(int index) {
    int left, right;
    String indexID;
    String leftStart, leftStop, rightStart, rightStop;

    if (index < 0 || index >= maxSize) {
      System.out.print("");
      return -1;
    }

    switch (this.catalogue[index]) {
    case TreeNode.logicNode:
      // remove empty child tree
      if (isEmpty(leftNode[index]) && isEmpty(rightNode[index])) {
        // remove node recursively
        removeNode(index);
      } else
        switch (this.logicNode[index].operator) {
        // An and with one side empty can match nothing, so the and is removed together with its
        // remaining side.
        case LogicNode.logicAnd:
          if (isEmpty(leftNode[index])) {
            removeNode(index);
          } else if (isEmpty(rightNode[index])) {
            removeNode(index);
          }
          // combine 2 range to one if they're related
          else if (catalogue[leftNode[index]] == TreeNode.rangeNode
              && catalogue[rightNode[index]] == TreeNode.rangeNode
              && rangeNode[leftNode[index]].indexID
                  .compareTo(rangeNode[rightNode[index]].indexID) == 0) {

            // indexID,indexStartRow,indexStopRow
            left = leftNode[index];
            right = rightNode[index];
            leftStart = rangeNode[left].indexStartRowSring;
            leftStop = rangeNode[left].indexStopRowSring;
            rightStart = rangeNode[right].indexStartRowSring;
            rightStop = rangeNode[right].indexStopRowSring;
            indexID = rangeNode[left].indexID;

            // Intersection on one column: the larger start and the smaller stop win, null meaning
            // unbounded. For a > '3' and a < '7' the result is start '3', stop '7'; for a > '7'
            // and a < '3' the start ends above the stop.
            if (leftStart != null || rightStart != null)
              if (leftStart == null) {
                leftStart = rightStart;
              } else if (leftStart != null && rightStart != null
                  && (Bytes.compareTo(Bytes.toBytes(leftStart),
                      Bytes.toBytes(rightStart)) < 0)) {
                leftStart = rightStart;
              }
            if (leftStop != null || rightStop != null)
              if (leftStop == null) {
                leftStop = rightStop;
              } else if (leftStop != null && rightStop != null
                  && (Bytes.compareTo(Bytes.toBytes(leftStop),
                      Bytes.toBytes(rightStop)) > 0)) {
                leftStop = rightStop;
              }

            // that is : n < key< n, just remove this node
            if (leftStop != null && leftStart != null
                && (Bytes.compareTo(Bytes.toBytes(leftStart),
                    Bytes.toBytes(leftStop)) > 0)) {
              removeNode(index);
            } else {
              // The children are freed first, then index itself becomes the merged range leaf and
              // keeps its parent link.
              removeNode(leftNode[index]);
              removeNode(rightNode[index]);

              insertRangeNode(index, indexID, leftStart, leftStop);
            }

          }// combine 2 range to one if they're related
          break;

        case LogicNode.logicOr:
          // An or with one side empty reduces to the other side, copied into this slot so the
          // parent's link stays valid.
          if (isEmpty(leftNode[index])) {
            // replace myself with right
            right = rightNode[index];
            copyNode(index, right);
            // its children are mine now: free right alone
            leftNode[right] = -1;
            rightNode[right] = -1;
            // removeNode detaches from the parent only while the parent still links to right,
            // which it no longer does after the copy, so only the right slot is freed.
            removeNode(right);

          } else if (isEmpty(rightNode[index])) {
            // replace myself with left
            left = leftNode[index];
            copyNode(index, leftNode[index]);
            // The left slot is freed by hand rather than by removeNode, which would also free the
            // children that index now owns.
            catalogue[left] = -1;
            parentNode[left] = -1;
            leftNode[left] = -1;
            rightNode[left] = -1;

          }
          // combine 2 range to one if they're related
          else if (catalogue[leftNode[index]] == TreeNode.rangeNode
              && catalogue[rightNode[index]] == TreeNode.rangeNode
              && rangeNode[leftNode[index]].indexID
                  .compareTo(rangeNode[rightNode[index]].indexID) == 0) {

            // indexID,indexStartRow,indexStopRow
            left = leftNode[index];
            right = rightNode[index];
            leftStart = rangeNode[left].indexStartRowSring;
            leftStop = rangeNode[left].indexStopRowSring;
            rightStart = rangeNode[right].indexStartRowSring;
            rightStop = rangeNode[right].indexStopRowSring;
            indexID = rangeNode[left].indexID;

            // only when the two ranges overlap
            if (!(leftStop != null && rightStart != null && Bytes.compareTo(
                Bytes.toBytes(leftStop), Bytes.toBytes(rightStart)) < 0)
                && !(rightStop != null && leftStart != null && Bytes.compareTo(
                    Bytes.toBytes(rightStop), Bytes.toBytes(leftStart)) < 0)) {
              // take the smaller start and the larger stop
              if (leftStart != null || rightStart != null)
                if (rightStart == null) {
                  leftStart = null;
                } else if (leftStart != null && rightStart != null
                    && Bytes.compareTo(Bytes.toBytes(leftStart),
                        Bytes.toBytes(rightStart)) > 0) {
                  leftStart = rightStart;
                }
              if (leftStop != null || rightStop != null)
                if (rightStop == null) {
                  leftStop = null;
                } else if (leftStop != null && rightStop != null
                    && Bytes.compareTo(Bytes.toBytes(leftStop),
                        Bytes.toBytes(rightStop)) < 0) {
                  leftStop = rightStop;
                }

              // For a > '2' or a = '4' the ranges overlap and the union keeps start '2' with no
              // stop, that is a > '2'. Disjoint ranges such as a < '2' or a > '4' stay as two
              // leaves under the or.
              removeNode(leftNode[index]);
              removeNode(rightNode[index]);

              insertRangeNode(index, indexID, leftStart, leftStop);

            }
          }// combine 2 range to one if they're related
          break;

        case LogicNode.logicRelation:
          left = leftNode[index];
          int parent = 0;
          String start, stop;
          parent = parentNode[index];
          // A range child is negated directly: a one-sided range flips to the other side, and a
          // two-sided one becomes an or of the part below start and the part from stop upward.
          if (catalogue[left] == TreeNode.rangeNode) {
            // indexID,indexStartRow,indexStopRow
            start = rangeNode[left].indexStartRowSring;
            stop = rangeNode[left].indexStopRowSring;
            if (start == null && stop == null)
              removeLogicNot(index);
            // set >stop
            else if (start == null) {
              // x < stop becomes a range starting at stop with no end; the child then takes the
              // not node's place under its parent, or as head, and the not slot is freed.
              rangeNode[left].indexStartRowSring = stop;
              rangeNode[left].indexStopRowSring = null;
              rangeNode[left].range.setStart(Bytes.toBytes(stop));
              rangeNode[left].range.setEnd(null);

              // remove logicNot, free leftNode[index]
              parentNode[left] = parentNode[index];
              if (parent >= 0)
                if (leftNode[parent] == index) {
                  leftNode[parent] = left;
                } else if (rightNode[parent] == index) {
                  rightNode[parent] = left;
                } else
                  removeLogicNot(index);
              else
                this.head = left;
              catalogue[index] = -1;

              parentNode[index] = -1;
            }
            // set <start
            else if (stop == null) {
              // x > start becomes a range ending at start with no beginning, spliced in the same
              // way.
              rangeNode[left].indexStartRowSring = null;
              rangeNode[left].indexStopRowSring = start;
              rangeNode[left].range.setStart(null);
              rangeNode[left].range.setEnd(Bytes.toBytes(start));

              // remove logicNot , free leftNode[index]
              parentNode[left] = parentNode[index];
              if (parent >= 0)
                if (leftNode[parent] == index) {
                  leftNode[parent] = left;
                } else if (rightNode[parent] == index) {
                  rightNode[parent] = left;
                } else
                  removeLogicNot(index);
              else
                this.head = left;
              catalogue[index] = -1;

              parentNode[index] = -1;
            }

            // set <start || >stop
            else {
              // For not a = '5', with start and stop both '5', this node becomes an or whose left
              // leaf ends at '5' with no start and whose new right leaf starts at '5' with no end.
              // The right leaf takes the lowest free slot; with none left, removeLogicNot is
              // called instead.
              this.logicNode[index].operator = LogicNode.logicOr;

              // add the upper part as rightNode[index]
              int id = findEmptyNode();
              if (id < 0) {
                removeLogicNot(index);
              } else {
                insertRangeNode(id, rangeNode[left].indexID, stop, null);
                parentNode[id] = index;
                rightNode[index] = id;

                // set <start
                rangeNode[left].indexStopRowSring = start;
                rangeNode[left].indexStartRowSring = null;
                rangeNode[left].range.setStart(null);
                rangeNode[left].range.setEnd(Bytes.toBytes(start));
              }

            }
          }// if range
          else if (catalogue[left] == TreeNode.logicNode) {
            switch (this.logicNode[left].operator) {
            case LogicNode.logicAnd:
              // not(n and m) = (not n) or (not m)
              // create new logical Node ---- right side node
              int id = findEmptyNode();
              // With no free slot this returns -1 before anything has been moved.
              if (id < 0)
                return -1;

              catalogue[id] = TreeNode.logicNode;
              logicNode[id].operator = LogicNode.logicRelation;

              // put the child where the not node was
              if (parent < 0) {
                this.head = left;
                parentNode[left] = -1;
              } else {
                parentNode[left] = parent;
                if (leftNode[parent] == index) {
                  leftNode[parent] = left;
                } else if (rightNode[parent] == index) {
                  rightNode[parent] = left;
                } else {
                  return -1;
                }
              }

              // fill child node
              int childLeft = leftNode[left];
              right = rightNode[left];
              if (childLeft < 0 || right < 0) {
                return -1;
              } else {
                logicNode[left].operator = LogicNode.logicOr;

                // the old not node takes the left operand
                leftNode[index] = childLeft;
                parentNode[childLeft] = index;
                rightNode[index] = -1;
                leftNode[left] = index;
                parentNode[index] = left;

                // the new not node takes the right operand
                leftNode[id] = right;
                parentNode[right] = id;
                rightNode[id] = -1;

                rightNode[left] = id;
                parentNode[id] = left;

                // optimize
                optimizeNode(id);
                optimizeNode(index);
                optimizeNode(left);
              }

              break;
            case LogicNode.logicOr:
              // not(n or m) = (not n) and (not m)
              // create new logical Node ---- right side node
              id = findEmptyNode();
              if (id < 0)
                return -1;

              catalogue[id] = TreeNode.logicNode;
              logicNode[id].operator = LogicNode.logicRelation;

              // put the child where the not node was
              if (parent < 0) {
                this.head = left;
                parentNode[left] = -1;
              } else {
                parentNode[left] = parent;
                if (leftNode[parent] == index) {
                  leftNode[parent] = left;
                } else if (rightNode[parent] == index) {
                  rightNode[parent] = left;
                } else {
                  return -1;
                }
              }

              // fill child node
              childLeft = leftNode[left];
              right = rightNode[left];
              if (childLeft < 0 || right < 0) {
                return -1;
              } else {
                // The or becomes an and of the two negated operands, mirroring the and case above.
                logicNode[left].operator = LogicNode.logicAnd;

                // the old not node takes the left operand
                leftNode[index] = childLeft;
                parentNode[childLeft] = index;
                rightNode[index] = -1;

                leftNode[left] = index;
                parentNode[index] = left;

                // the new not node takes the right operand
                leftNode[id] = right;
                parentNode[right] = id;
                rightNode[id] = -1;

                rightNode[left] = id;
                parentNode[id] = left;

                // optimize
                optimizeNode(id);
                optimizeNode(index);
                optimizeNode(left);
              }

              break;
            case LogicNode.logicRelation:
              // not(not node) = node
              if (parent >= 0) {
                if (leftNode[parent] == index) {
                  leftNode[parent] = leftNode[left];

                } else if (rightNode[parent] == index) {
                  rightNode[parent] = leftNode[left];

                } else {
                  break;
                }

                // The grandchild takes the outer not's place and keeps its subtree; both not slots
                // are freed.
                parentNode[leftNode[left]] = parent;

                // free memory
                catalogue[index] = -1;
                catalogue[left] = -1;

                parentNode[index] = -1;
                parentNode[left] = -1;
              } else {
                catalogue[index] = -1;
                catalogue[left] = -1;
                parentNode[left] = -1;
                // At the root the grandchild becomes the head.
                this.head = leftNode[left];
                parentNode[this.head] = -1;
              }

              break;
            default:
              break;
            }// switch logical
          } else {
            removeLogicNot(index);
          }

          break;
        default:
          // A logic node with any other operator is removed with its subtree.
          removeNode(index);
          break;

        }// switch logical
      break;

    case TreeNode.rangeNode:
      // if StartKey < StopKey
      if (rangeNode[index].indexStartRowSring != null
          && rangeNode[index].indexStopRowSring != null) {
        String sStart = rangeNode[index].indexStartRowSring;
        String sStop = rangeNode[index].indexStopRowSring;
        // Only a range whose start sorts strictly below its stop, both set, is removed here; an
        // equality range, with start equal to stop, compares as 0 and stays.
        if (Bytes.compareTo(Bytes.toBytes(sStart), Bytes.toBytes(sStop)) < 0) {
          removeNode(index);
        }
      }
      break;
    default:
      removeNode(index);
      break;
    }// switch catalogue

    return 0;
  }

  /**
   * Returns 0 without touching the tree, so the caller's not node stays as it was.
   */
  protected int removeLogicNot(int index) {
    return 0;
  }

  /**
   * Each pass finds an and node with an or child and distributes it, until none is left; the
   * resulting or of and groups is then flattened by toRangeMatrix. If switchAndOr returns -1, the
   * loop ends and null is returned.
   */
  public Range[][] getRange() {

    Range[][] res = null;

    int index = -1;
    do {
      index = findSwitchNode(this.head);

      if (index < 0) {
        res = toRangeMatrix();
        break;
      } else {
        index = switchAndOr(index);
      }
    } while (index >= 0);

    return res;
  }

  /**
   * Fills rangeList and the group boundaries in width by walking the tree, merges same-column
   * ranges inside each group, then copies each group's non-null ranges into one row; a negative
   * walk result returns null.
   */
  protected Range[][] toRangeMatrix() {
    Range[][] rangeMatrix = null;

    // width[g] is the rangeList index where group g starts. The walk pushes a boundary after each
    // and group, and after each lone leaf under an or, and one more is pushed after it. For (a =
    // '1' and b = '2') or c > '3', width ends as 0, 2, 3, 3, giving rows of 2, 1 and 0 ranges.
    groupCount = 0;
    width[groupCount] = 0;
    rangeIndex = 0;
    int flag = toRangeList(this.head);
    width[++groupCount] = rangeIndex;

    if (flag < 0) {
      // optimize failed
    } else {

      furtherOptimize();
      rangeMatrix = new Range[groupCount][];
      int groups = 0;
      // fill up Matrix
      for (int i = 0; i < groupCount; i++) {
        // calculate the group width
        int count = 0;
        for (int j = width[i]; j < width[i + 1]; j++) {
          if (rangeList[j] == null)
            count++;
        }
        // a group that furtherOptimize emptied holds no row
        if (count > 0 && count == width[i + 1] - width[i])
          continue;
        rangeMatrix[groups] = new Range[width[i + 1] - width[i] - count];

        count = 0;
        for (int j = width[i]; j < width[i + 1]; j++) {
          if (rangeList[j] != null)
            rangeMatrix[groups][count++] = rangeList[j];
        }
        groups++;
      }
      // Rows skipped above leave unused entries at the end, which copyOf trims off.
      rangeMatrix = Arrays.copyOf(rangeMatrix, groups);
    }
    return rangeMatrix;

  }

  /**
   * Ranges in walk order; these are the range nodes' own Range objects, so setStart and setEnd in
   * furtherOptimize also change those nodes' ranges, while their string bounds stay.
   */
  private Range rangeList[] = new Range[maxSize];
  /**
   * Group boundaries into rangeList; groupCount is the last index written.
   */
  private int width[] = new int[maxSize];
  private int rangeIndex = 0;
  private int groupCount = 0;

  /**
   * Post-order walk that appends every range leaf to rangeList. A leaf or and node whose parent is
   * an or, or which has no parent, closes a group; an and under an and adds to its parent's group.
   * Any other parent, such as a not node that optimizeNode kept, returns -1.
   */
  protected int toRangeList(int nIndex) {

    if (isEmpty(nIndex)) {
      return 0;
    }

    if (catalogue[nIndex] == TreeNode.logicNode) {
      if (toRangeList(leftNode[nIndex]) < 0 || toRangeList(rightNode[nIndex]) < 0)
        return -1;

      // An or node closes nothing itself; its children have already closed their groups.
      if (logicNode[nIndex].operator == LogicNode.logicAnd) {
        // make up Matrix
        if (isEmpty(parentNode[nIndex])) {
          width[++groupCount] = rangeIndex;

        } else if (logicNode[parentNode[nIndex]].operator == LogicNode.logicOr) {
          width[++groupCount] = rangeIndex;
        } else if (logicNode[parentNode[nIndex]].operator == LogicNode.logicAnd) {
        } else
          return -1;

      }

    } else {
      // A leaf appends its own Range object.
      rangeList[rangeIndex++] = rangeNode[nIndex].range;

      // make up Matrix
      if (isEmpty(parentNode[nIndex])) {
        width[++groupCount] = rangeIndex;

      } else if (logicNode[parentNode[nIndex]].operator == LogicNode.logicOr) {
        width[++groupCount] = rangeIndex;
      } else if (logicNode[parentNode[nIndex]].operator == LogicNode.logicAnd) {
      } else
        return -1;
    }

    return 0;

  }

  /**
   * Within each group, which stands for an and, ranges on the same column are intersected into the
   * first of them and the others are set to null; a > '3' and a < '7' in one group become one
   * range from '3' to '7'. If an intersection is empty, the group can hold no row and is nulled
   * entirely.
   */
  protected int furtherOptimize() {

    for (int i = 0; i < this.groupCount; i++) {
      for (int ii = width[i]; ii < width[i + 1]; ii++) {

        int flag = 0;
        for (int jj = ii + 1; jj < width[i + 1]; jj++) {

          if (rangeList[ii] != null && rangeList[jj] != null
              && Bytes.compareTo(rangeList[ii].getColumn(),
                  rangeList[jj].getColumn()) == 0) {
            // Once the ii range has an empty intersection, later same-column ranges are only
            // nulled; the whole group is cleared after this loop.
            if (flag == 1) {
              rangeList[jj] = null;
              continue;
            }

            byte[] leftStart = rangeList[ii].getStart();
            byte[] leftStop = rangeList[ii].getEnd();

            byte[] rightStart = rangeList[jj].getStart();
            byte[] rightStop = rangeList[jj].getEnd();

            if (leftStart != null || rightStart != null)
              if (leftStart == null) {
                leftStart = rightStart;
              } else if (leftStart != null && rightStart != null
                  && (Bytes.compareTo(leftStart, rightStart) < 0)) {
                leftStart = rightStart;
              }
            if (leftStop != null || rightStop != null)
              if (leftStop == null) {
                leftStop = rightStop;
              } else if (leftStop != null && rightStop != null
                  && (Bytes.compareTo(leftStop, rightStop) > 0)) {
                leftStop = rightStop;
              }

            if (leftStop != null && leftStart != null
                && (Bytes.compareTo(leftStart, leftStop) > 0)) {
              flag = 1;
            } else {
              rangeList[ii].setStart(leftStart);
              rangeList[ii].setEnd(leftStop);
              rangeList[jj] = null;
            }
          }// optimize range list
        }
        if (flag == 1) {
          // no row holds this group: empty it, and toRangeMatrix leaves it out
          for (int jj = width[i]; jj < width[i + 1]; jj++)
            rangeList[jj] = null;
        }
      }
    }
    return 0;
  }

  /**
   * Distributes the and at index over its or child. index stays the root of the result and turns
   * into an or, the old or slot becomes the first and, a new slot holds the second and, and
   * copyTree gives the other operand fresh slots for its second copy. Returns -1 when index is
   * empty, has no or child or no slot is free, else 0.
   */
  protected int switchAndOr(int index) {

    if (isEmpty(index)) {
      return -1;
    }

    int left = leftNode[index];
    int right = rightNode[index];

    int sIndex = -1;
    int lIndex = -1;
    if (catalogue[left] == TreeNode.logicNode
        && logicNode[left].operator == LogicNode.logicOr) {
      sIndex = left;
      lIndex = right;
    } else if (catalogue[right] == TreeNode.logicNode
        && logicNode[right].operator == LogicNode.logicOr) {
      sIndex = right;
      lIndex = left;
    } else {
      return -1;
    }

    int newIndex = findEmptyNode();
    if (newIndex < 0) {
      return -1;
    } else {
      catalogue[newIndex] = TreeNode.logicNode;
      logicNode[newIndex].operator = LogicNode.logicAnd;
      // The new and hangs under index as its right child.
      parentNode[newIndex] = index;

    }

    logicNode[index].operator = LogicNode.logicOr;
    leftNode[index] = sIndex;
    rightNode[index] = newIndex;

    // (a or b) and c  =>  (a and c) or (b and copy of c)
    logicNode[sIndex].operator = LogicNode.logicAnd;
    left = leftNode[sIndex];
    right = rightNode[sIndex];

    // The other operand moves under the first and, whose left operand stays in place.
    rightNode[sIndex] = lIndex;
    parentNode[lIndex] = sIndex;

    leftNode[newIndex] = right;
    parentNode[right] = newIndex;

    // newIndex is myself's new child
    lIndex = copyTree(lIndex);
    rightNode[newIndex] = lIndex;
    parentNode[lIndex] = newIndex;

    return 0;
  }

  // find a node like 'a and (b or c)'
  // return the root Node <and>
  protected int findSwitchNode(int iHead) {
    // Preorder search: a node is checked before its children, left before right, so the highest
    // and leftmost match is returned; range leaves end the search.
    int index = -1;
    if (isEmpty(iHead)) {
      return index;
    }

    // if I am an and node, check my left and right
    if (catalogue[iHead] == TreeNode.rangeNode) {
      return index;
    } else if (logicNode[iHead].operator == LogicNode.logicAnd) {
      int left = leftNode[iHead];
      int right = rightNode[iHead];
      if (!isEmpty(left) && catalogue[left] == TreeNode.logicNode
          && logicNode[left].operator == LogicNode.logicOr) {
        index = iHead;
      }
      if (!isEmpty(right) && catalogue[right] == TreeNode.logicNode
          && logicNode[right].operator == LogicNode.logicOr) {
        index = iHead;
      }

    }

    // find my children
    if (index < 0) {
      index = findSwitchNode(leftNode[iHead]);
    }
    if (index < 0) {
      index = findSwitchNode(rightNode[iHead]);
    }

    return index;
  }

  // copy a subtree into free nodes
  protected int copyTree(int iHead) {
    // Copies both payloads whatever the node kind, so leaves and logic nodes share one path; the
    // new root's parent is left -1 for the caller to set.
    int newHead = 0;
    if (isEmpty(iHead)) {
      return -1;
    }

    newHead = findEmptyNode();
    if (newHead < 0) {
      return newHead;
    }

    // The slot is marked used before recursing, so the copies of its children take other slots.
    catalogue[newHead] = catalogue[iHead];
    parentNode[newHead] = -1;
    logicNode[newHead].operator = logicNode[iHead].operator;

    // copy leaf
    rangeNode[newHead].indexID = rangeNode[iHead].indexID;
    rangeNode[newHead].range.setColumn(rangeNode[iHead].range.getColumn());
    rangeNode[newHead].range.setStart(rangeNode[iHead].range.getStart());
    rangeNode[newHead].range.setEnd(rangeNode[iHead].range.getEnd());
    rangeNode[newHead].indexStartRowSring = rangeNode[iHead].indexStartRowSring;
    rangeNode[newHead].indexStopRowSring = rangeNode[iHead].indexStopRowSring;

    int left = copyTree(leftNode[iHead]);
    int right = copyTree(rightNode[iHead]);
    leftNode[newHead] = left;
    rightNode[newHead] = right;

    if (left >= 0) {
      parentNode[left] = newHead;
    }
    if (right >= 0) {
      parentNode[right] = newHead;
    }

    return newHead;
  }

  /**
   * Lowest free slot, or -1 when all 50 are used.
   */
  protected int findEmptyNode() {
    for (int i = 0; i < maxSize; i++) {
      if (catalogue[i] < 0) {
        return i;
      }
    }
    return -1;
  }

  /**
   * A negative index or a freed slot counts as empty.
   */
  public boolean isEmpty(int index) {
    if (index < 0 || index > maxSize)
      return true;

    if (catalogue[index] < 0)
      return true;

    return false;
  }

  // remove a node and its subtree
  void removeNode(int index) {
    // Frees the slot first and its subtree after, then detaches it from its parent only where the
    // parent still links to it, so callers that have already relinked the parent keep their new
    // links.
    if (index <= -1 || index >= maxSize)
      return;

    catalogue[index] = -1;
    removeNode(leftNode[index]);
    removeNode(rightNode[index]);

    if (parentNode[index] <= -1 || parentNode[index] >= maxSize)
      return;

    if (leftNode[parentNode[index]] == index) {
      leftNode[parentNode[index]] = -1;
    }
    if (rightNode[parentNode[index]] == index) {
      rightNode[parentNode[index]] = -1;
    }

    parentNode[index] = -1;

    return;
  }

  // copy a node's content into another node
  void copyNode(int desIndex, int srcIndex) {
    // Copies kind, child links and both payloads, and points the children at desIndex; desIndex
    // keeps its own parent link, and the source slot is left for the caller to free.
    if (desIndex < 0 || srcIndex < 0)
      return;

    int left;
    int right;
    catalogue[desIndex] = catalogue[srcIndex];
    leftNode[desIndex] = leftNode[srcIndex];
    rightNode[desIndex] = rightNode[srcIndex];

    rangeNode[desIndex].indexID = rangeNode[srcIndex].indexID;
    rangeNode[desIndex].indexStartRowSring = rangeNode[srcIndex].indexStartRowSring;
    rangeNode[desIndex].indexStopRowSring = rangeNode[srcIndex].indexStopRowSring;
    rangeNode[desIndex].range.setColumn(rangeNode[srcIndex].range.getColumn());
    rangeNode[desIndex].range.setStart(rangeNode[srcIndex].range.getStart());
    rangeNode[desIndex].range.setEnd(rangeNode[srcIndex].range.getEnd());

    logicNode[desIndex].operator = logicNode[srcIndex].operator;

    left = leftNode[srcIndex];
    if (!isEmpty(left))
      parentNode[left] = desIndex;

    right = rightNode[srcIndex];
    if (!isEmpty(right))
      parentNode[right] = desIndex;
    return;
  }

  // turn a node into a range node
  void insertRangeNode(int index, String indexID, String startRow,
      String stopRow) {
    // Makes the slot a leaf with cleared child links; its parent link is kept.
    if (index < 0 || index >= maxSize)
      return;

    catalogue[index] = TreeNode.rangeNode;
    rangeNode[index].indexID = indexID;
    rangeNode[index].indexStartRowSring = startRow;
    rangeNode[index].indexStopRowSring = stopRow;
    rangeNode[index].range.setColumn(Bytes.toBytes(indexID));
    // Clearing first means a null row leaves that side unbounded rather than keeping a bound from
    // the slot's earlier use.
    rangeNode[index].range.setStart(null);
    rangeNode[index].range.setEnd(null);

    if (startRow != null) {
      rangeNode[index].range.setStart(Bytes.toBytes(startRow));
    }
    if (stopRow != null) {
      rangeNode[index].range.setEnd(Bytes.toBytes(stopRow));
    }

    leftNode[index] = -1;
    rightNode[index] = -1;
    return;
  }
}
