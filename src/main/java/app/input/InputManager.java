/*
 * Keeps one shared processor chain and hands it to Gdx.input again after every change, so libGDX
 * always reads the current list. setupInput must run before the other methods, because it creates
 * the chain. It puts the overlay's processor, when there is one, ahead of the game handler.
 */
package app.input;

import app.ui.Overlay;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;

public class InputManager
{
	private static ProcessorChain multiplexer;
	public static GameInputHandler gameInput;

	public static void addProcessor(InputProcessor processor)
	{
		multiplexer.addProcessor(processor);
		Gdx.input.setInputProcessor(multiplexer);
	}

	public static void setupInput()
	{
		multiplexer = new ProcessorChain();
		if (Overlay.getInputProcessor() != null)
		{
			multiplexer.addProcessor(Overlay.getInputProcessor());
		}
		gameInput = new GameInputHandler();
		multiplexer.addProcessor(gameInput);
		Gdx.input.setInputProcessor(multiplexer);
	}

	public static void removeProcessor(InputProcessor processor)
	{
		multiplexer.removeProcessor(processor);
		Gdx.input.setInputProcessor(multiplexer);
	}

	public static void setStage(Stage stage)
	{
		multiplexer.clear();
		multiplexer.addProcessor(stage);
		Gdx.input.setInputProcessor(multiplexer);
	}

	public static void updateStage(float delta)
	{
		multiplexer.act(delta);
	}
}
