package tuat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class GdxBatchTest {

    /** Steps the way game0's Actor2 does: a public walk(boolean). */
    public static final class Walker {
        final RuntimeException failure;
        String steps = "";

        Walker(RuntimeException failure) {
            this.failure = failure;
        }

        public void walk(boolean isRight) {
            steps += isRight ? "R" : "L";
            if (failure != null) throw failure;
        }
    }

    @Test
    void moveWalksTheActorAndPassesItsFailureOn() {
        Walker walker = new Walker(null);
        GdxBatch.move(walker, true);
        assertEquals("R", walker.steps);

        IllegalStateException blocked = new IllegalStateException("blocked");
        assertSame(blocked, assertThrows(IllegalStateException.class, () -> GdxBatch.move(new Walker(blocked), false)));
    }
}
