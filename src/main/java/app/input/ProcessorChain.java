package app.input;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * The input processors in order. act advances every Stage in the chain.
 */
public class ProcessorChain extends InputMultiplexer {
    public void act(float delta) {
        for (InputProcessor processor : getProcessors()) {
            if (processor instanceof Stage) {
                ((Stage) processor).act(delta);
            }
        }
    }
}
