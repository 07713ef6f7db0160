/*
 * Saves downloaded resources on a background thread. enqueue adds a request under the queue's lock
 * and starts a worker if none is running. run then takes requests oldest first and passes each to
 * the ResourceStore save method that matches its type, until the queue is empty.
 */
package app.game;

import app.util.ResourceStore;

import java.util.Vector;

public class CommandQueue implements Runnable {
    public static final int CMD_REAL_HEAD = 1;
    public static final int CMD_TWO = 2;
    public static final int CMD_MAP_BIN = 3;
    public static final int CMD_FOUR = 4;
    public static final int CMD_FIVE = 5;
    public static final int CMD_ICON = 6;
    public static final int CMD_FIGHT_SCENE = 7;
    public static final int CMD_NINE = 9;
    public static final int CMD_FIGHT_SCENE_ID = 10;
    private boolean running;
    private Thread worker;
    private Vector pending = new Vector(4, 4);

    public void enqueue(int type, String name, byte[] data) {
        CommandRequest r = new CommandRequest();
        r.type = type;
        r.name = name;
        r.data = data;
        synchronized (this) {
            this.pending.addElement(r);
            // The running flag is set here and cleared in run under the same lock, so at most one
            // worker exists. A request added just as the worker finds the queue empty still gets a
            // fresh thread.
            if (!this.running) {
                this.running = true;
                this.worker = new Thread(this);
                this.worker.start();
            }
        }
    }

    // Drains the queue on the worker thread and stops once it is empty.
    public void run() {
        while (this.running) {
            synchronized (this) {
                if (this.pending.size() == 0) {
                    this.running = false;
                    return;
                }
            }
            CommandRequest r = (CommandRequest) this.pending.elementAt(0);
            this.pending.removeElementAt(0);
            // Types 2, 4, 5 and 9 have constants but no branch, so such requests are removed and
            // nothing is saved for them.
            if (r.type == 1) {
                ResourceStore.saveRealHead(r.name, r.data);
            } else if (r.type == 3) {
                ResourceStore.saveMapBin(r.name, r.data);
            } else if (r.type == 6) {
                ResourceStore.saveIcon(r.name, r.data);
            } else if (r.type == 7) {
                ResourceStore.saveFightScene(r.name, r.data);
            } else if (r.type == CMD_FIGHT_SCENE_ID) {
                ResourceStore.saveFightSceneId(r.name, r.data);
            }
        }
    }
}
