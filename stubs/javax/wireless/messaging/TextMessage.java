// Stand-in for the phone's SMS API (javax.wireless.messaging, served by no package):
// only the members GameScreen.SmsSender calls.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    void setPayloadText(String text);
}
