/*
 * Background loop that delivers queued packets to ConnectionManager.dispatch in arrival order.
 * addMessage appends to the queue; run polls every 10 ms while the connection is running and
 * drains the whole queue only when it is ready, so packets added earlier wait. An exception from
 * dispatch is printed and the loop goes on; any other exception ends the loop.
 */
package game;

import java.util.Vector;

final class MessagePumpTask implements Runnable {

    private ConnectionManager connection;
    private final Vector queue;

    public MessagePumpTask(ConnectionManager wrapper) {
        this.connection = wrapper;
        this.queue = new Vector();
    }

    public final void addMessage(PacketBuffer msg) {
        queue.addElement(msg);
    }

    @Override
    public final void run() {
        try {
            while (connection.running) {
                if (connection.ready) {
                    while (queue.size() > 0) {
                        final PacketBuffer msg = (PacketBuffer) queue.elementAt(0);
                        try {
                            ConnectionManager.dispatch(connection, msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A packet is removed after dispatch, whether or not dispatch succeeded.
                        queue.removeElementAt(0);
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception e) {
        }
    }
}
