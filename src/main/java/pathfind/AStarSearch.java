/*
 * Finds a path by A* over pixel coordinates that move in multiples of step. Candidate nodes sit in
 * an open table and settled ones in a closed table, both keyed by "x/y" strings. findPath snaps
 * the start, then alternates popCheapest and expand until the target is settled or no candidate
 * remains. The result is the target node, whose parent chain leads back to the start. PathNode.x
 * carries the vertical coordinate and y the horizontal one throughout.
 */
package pathfind;

import app.core.TileMap;

import java.util.Enumeration;
import java.util.Hashtable;

public class AStarSearch {

  private Hashtable open;
  private Hashtable closed;

  private TileMap map;

  /**
   * Move costs in the order of dxs and dys: 14 for diagonals and 10 for straight moves, about ten
   * times the move length.
   */
  private int[] costs = new int[]{14, 10, 14, 10, 10, 14, 10, 14};

  private int[] dxs = new int[]{-1, 0, 1, -1, 1, -1, 0, 1};
  private int[] dys = new int[]{-1, -1, -1, 0, 0, 1, 1, 1};

  private int targetX;
  private int targetY;
  private int startX;
  private int startY;

  private int step;

  /**
   * Integer division truncates toward zero: target x 10, start x 47 and step 16 give 2 * 16 + 10 =
   * 42. Returns null when the snapped start is the target or when the target is never reached.
   */
  public PathNode findPath(TileMap map, int tx, int ty, int sx, int sy,
           int step) {
    // snap the start onto the grid that runs through the target
    int gx = ((sx - tx) / step) * step + tx;
    int gy = ((sy - ty) / step) * step + ty;
    sx = gx;
    sy = gy;

    this.map = map;
    this.step = step;

    open = new Hashtable();
    closed = new Hashtable();

    targetX = tx;
    targetY = ty;

    startX = sx;
    startY = sy;

    if (startX == targetX && startY == targetY) {
      return null;
    }

    PathNode start = new PathNode(startY, startX, 0, 0, 0);

    addClosed(start);
    PathNode node;
    boolean result = expand(start);
    while (!result) {
      node = popCheapest();
      if (node == null) {
        break;
      }
      result = expand(node);
    }

    return (PathNode)closed.get(String.valueOf(targetY) + "/" +
                                String.valueOf(targetX));
  }

  private int heuristic(int px, int py, int tx, int ty) {
    return (Math.abs(px - tx) + Math.abs(py - ty)) * 10;
  }

  private void addClosed(PathNode node) {
    closed.put(String.valueOf(node.x) + "/" + String.valueOf(node.y), node);
  }

  private void addOpen(PathNode node) {
    open.put(String.valueOf(node.x) + "/" + String.valueOf(node.y), node);
  }

  private boolean expand(PathNode current) {
    // Every node lies on the target's grid, so being within step on both axes means standing on
    // the target, which popCheapest has already put in closed.
    if ((Math.abs(targetY - current.x) < step &&
         Math.abs(targetX - current.y) < step)) {
      return true;
    }

    int[] ns = neighbours(current.y, current.x);
    for (int i = 0; i < ns.length; i++) {
      // A tile value above 0 counts as walkable; getTile takes 16 px tile coordinates.
      if (ns[i] > 0) {
        int px = current.x + (dys[i] * step);
        int py = current.y + (dxs[i] * step);

        String key = String.valueOf(px) + "/" + String.valueOf(py);

        if (!closed.containsKey(key)) {
          if (open.containsKey(key)) {
            PathNode other = (PathNode)open.get(key);
            if (other.gCost > costs[i] + current.gCost) {
              other.setGCost(costs[i] + current.gCost);
              other.parent = current;
              other.depth = current.depth + 1;
            }
          } else {
            PathNode node = new PathNode(px, py, costs[i] + current.gCost,
                                         heuristic(px, py, targetY, targetX),
                                         current.depth + 1);
            node.parent = current;
            addOpen(node);
          }
        }
      }
    }
    return false;
  }

  private int[] neighbours(int x, int y) {
    return new int[]{map.getTile((x - 1 * step) / 16, (y - 1 * step) / 16),
      map.getTile(x / 16, (y - 1 * step) / 16),
      map.getTile((x + 1 * step) / 16, (y - 1 * step) / 16),
      map.getTile((x - 1 * step) / 16, (y) / 16),
      map.getTile((x + 1 * step) / 16, (y) / 16),
      map.getTile((x - 1 * step) / 16, (y + 1 * step) / 16),
      map.getTile(x / 16, (y + 1 * step) / 16),
      map.getTile((x + 1 * step) / 16, (y + 1 * step) / 16)};
  }

  private PathNode popCheapest() {
    PathNode cheapest = null;

    for (Enumeration e = open.elements(); e.hasMoreElements(); ) {
      PathNode node = (PathNode)e.nextElement();
      if (cheapest == null) {
        cheapest = node;
      } else if (cheapest.fCost > node.fCost) {
        cheapest = node;
      }
    }

    if (cheapest != null) {
      open.remove(String.valueOf(cheapest.x) + "/" +
                  String.valueOf(cheapest.y));
      addClosed(cheapest);
    }

    return cheapest;
  }
}
