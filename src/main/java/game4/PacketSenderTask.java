/*
 * Background sender that drains a first-in, first-out queue of packets onto a NetworkConnection.
 * Other threads add packets with enqueue, and run polls every 10 ms while the connection is
 * connected. Packets stay queued until the connection's encrypted flag is set.
 */
package game4;

import java.util.Vector;

final class PacketSenderTask implements Runnable {
   private NetworkConnection connection;
   private final Vector queue;

   public PacketSenderTask(NetworkConnection connection) {
      this.connection = connection;
      this.queue = new Vector();
   }

   public final void enqueue(PacketBuffer packet) {
      this.queue.addElement(packet);
   }

   @Override
   public final void run() {
      try {
         while(this.connection.connected) {
            // Nothing is sent before encryption is ready, so packets queued early wait rather than
            // being dropped.
            if (this.connection.encrypted) {
               while(this.queue.size() > 0) {
                  // The head is sent before it is removed, so a packet is still queued if
                  // sendPacket throws. Any exception ends the loop through the outer catch.
                  NetworkConnection.sendPacket(this.connection, (PacketBuffer)this.queue.elementAt(0));
                  this.queue.removeElementAt(0);
               }
            }

            try {
               Thread.sleep(10L);
            } catch (InterruptedException e) {
            }
         }

      } catch (Exception e) {
      }
   }
}
