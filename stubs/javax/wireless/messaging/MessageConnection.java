// Stand-in for the phone's SMS API (javax.wireless.messaging, served by no package):
// only the members GameScreen.SmsSender calls.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
