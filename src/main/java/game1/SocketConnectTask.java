package game1;

import P.b;
import P.g;

final class SocketConnectTask implements Runnable {
   final NetworkConnection owner;
   private final String host;
   private final int port;

   SocketConnectTask(NetworkConnection c, String host, int port) {
      this.owner = c;
      this.host = host;
      this.port = port;
   }

   @Override
   public final void run() {
      // Cleared first so the check in the failure path only sees a value set after this attempt
      // began.
      NetworkConnection.ready = false;
      Thread timer = new Thread(new ConnectionTimeoutTask(this));
      timer.start();
      this.owner.connecting = true;
      Thread.currentThread().setPriority(1);
      this.owner.connected = true;
      int port = this.port;
      var host = this.host;

      try {
         g conn = (g) b.a("socket://" + host + ":" + port);
         NetworkConnection.setConnection(this.owner, conn);
         NetworkConnection.setOutput(this.owner, NetworkConnection.getConnection(this.owner).c());
         this.owner.input = NetworkConnection.getConnection(this.owner).f();
         // Both worker threads start only after the input and output streams are set.
         new Thread(NetworkConnection.getQueue(this.owner)).start();
         this.owner.readThread = new Thread(new ReadTask(this.owner));
         this.owner.readThread.start();
         NetworkConnection.sendPacket(this.owner, new PacketBuffer((byte) -27));
         this.owner.connecting = false;
         this.owner.listener.onConnected();
      } catch (Exception connectError) {
         try {
            Thread.sleep(500L);
         } catch (InterruptedException interrupted) {
         }

         if (!NetworkConnection.ready && this.owner.listener != null) {
            this.owner.disconnect();
            this.owner.listener.onConnectFailed();
         }
      }
   }
}
