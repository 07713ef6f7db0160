// Stand-in for the phone's SMS API (javax.wireless.messaging, served by no package):
// only the members GameScreen.SmsSender calls. MicroEmulator opens no "sms://" connection,
// so a payment by SMS fails there, as an unpaid payment should.
package javax.wireless.messaging;

public interface Message {
}
