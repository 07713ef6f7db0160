/*
 * Holds one queued save: its type code, its name and its bytes.
 */
package app.game;

class CommandRequest {
    int type;
    String name;
    byte[] data;

    CommandRequest() {
    }
}
