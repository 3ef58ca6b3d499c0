/*
 * Sends packets for a NetworkConnection in the background. enqueue appends packets, and run, which
 * runs on its own thread, sends them in arrival order while the connection stays connected.
 * Packets wait in the queue until the connection is marked encrypted.
 */
package game1;

import java.util.Vector;

final class MessageQueueRunner implements Runnable {
    private NetworkConnection owner;
    private final Vector queue;

    public MessageQueueRunner(NetworkConnection owner) {
        this.owner = owner;
        this.queue = new Vector();
    }

    public final void enqueue(PacketBuffer packet) {
        this.queue.addElement(packet);
    }

    @Override
    public final void run() {
        try {
            while (this.owner.connected) {
                if (this.owner.encrypted) {
                    while (this.queue.size() > 0) {
                        // Sends the head before removing it, so order stays first-in first-out.
                        NetworkConnection.sendPacket(this.owner, (PacketBuffer)this.queue.elementAt(0));
                        this.queue.removeElementAt(0);
                    }
                }
                try {
                    // Polls every 10 ms; an interrupt just moves on to the next check.
                    Thread.sleep(10);
                }
                catch (InterruptedException interruptedException) {}
            }
        }
        catch (Exception exception) {
            // Any exception while sending ends the thread, and packets still queued stay unsent.
            return;
        }
    }
}
