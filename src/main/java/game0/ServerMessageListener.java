package game0;

import java.util.Vector;

/**
 * What Sync reports to the user interface: connection events and the server messages that open a
 * dialog or a list.
 */
public interface ServerMessageListener {
   void showWaiting();

   void fetchServerConfig();

   void onDisconnected();

   void onLoginSuccess();

   void showError(String text);

   void showNotice(String text);

   void showMessage(String text);

   void showInfoBox(String text);

   void showChatMessage(String text, int senderId);

   void onPlayerKicked(int playerId, String reason);

   void showInviteDialog(String text, String url, byte flag);

   void onJoinResult(byte code);

   void sendSmsInvite(String body, String phone);

   void inviteBySms(String body, boolean allowed, String phone);

   void addScreenItem(ScreenItem item);

   void setMemberReadyState(int playerId, boolean ready);

   void onRoomUpdate(int playerId, byte seat);

   void showTeamList(byte mode, byte page, Vector players, String title);

   void showPlayerSelect(Vector players);

   void notifyInvites(Vector players);

   void showRoomList(byte page, Vector players);

   void showEventList(Vector entries);

   void showDownloadDialog(String title, String url);
}
