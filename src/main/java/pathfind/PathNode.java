/*
 * Search node holding a position, its cost terms, its step count from the start and the parent
 * link used to walk a found path back.
 */
package pathfind;

public class PathNode {
  public int x;
  public int y;

  public int fCost;
  public int gCost;
  public int hCost;

  public int depth;

  public PathNode parent;

  public PathNode(int x, int y, int gCost, int hCost, int depth) {
    this.x = x;
    this.y = y;
    this.depth = depth;

    this.gCost = gCost;
    this.hCost = hCost;
    this.fCost = this.gCost + this.hCost;
  }

  public void setGCost(int value) {
    this.gCost = value;
    this.fCost = this.gCost + this.hCost;
  }
}
