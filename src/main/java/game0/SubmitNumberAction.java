/*
 * Sends the input number to the chat server with type byte 1 and closes the input; null or empty
 * text does nothing.
 */
package game0;

final class SubmitNumberAction implements Action{
	@Override
	public void run(){
        if (!(GameCanvas.fromInput.list.getText() == null || GameCanvas.fromInput.list.getText().length() == 0)) {
        	ChatManager.getInstance().sendNumber((byte) 1, Integer.parseInt(GameCanvas.fromInput.list.getText()));
			GameCanvas.clean();
		}
    }
}
