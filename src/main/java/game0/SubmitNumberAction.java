package game0;

final class SubmitNumberAction implements Action{
	@Override
	public void run(){
        // Null or empty text does nothing and leaves the input open.
        if (!(GameCanvas.fromInput.textField.getText() == null || GameCanvas.fromInput.textField.getText().length() == 0)) {
        	GameController.getInstance().sendNumber((byte) 1, Integer.parseInt(GameCanvas.fromInput.textField.getText()));
			GameCanvas.clean();
		}
    }
}
