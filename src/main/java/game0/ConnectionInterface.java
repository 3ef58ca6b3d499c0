package game0;

/**
 * The connection as the game sees it: open, queue a packet, close.
 */
public interface ConnectionInterface {
   void connect(String host, int port);

   void send(PacketStream packet);

   void disconnect();
}
