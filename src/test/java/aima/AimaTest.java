/*
 * Checks two library classes: a reflex vacuum agent cleaning a two-square world, and the
 * misplaced-tile heuristic for the eight puzzle.
 */
package aima;

import static org.junit.Assert.assertEquals;

import aima.core.environment.eightpuzzle.EightPuzzleBoard;
import aima.core.environment.eightpuzzle.MisplacedTilleHeuristicFunction;
import aima.core.environment.vacuum.ReflexVacuumAgent;
import aima.core.environment.vacuum.VacuumEnvironment;

import org.junit.Test;

public class AimaTest {

    @Test
    public void reflexAgentCleansBothSquares() {
        VacuumEnvironment env = new VacuumEnvironment(VacuumEnvironment.LocationState.Dirty, VacuumEnvironment.LocationState.Dirty);
        env.addAgent(new ReflexVacuumAgent(), VacuumEnvironment.LOCATION_A);
        // From A with both squares dirty the reflex agent sucks, moves right and sucks, so three
        // steps clean both.
        env.step(3);
        assertEquals(VacuumEnvironment.LocationState.Clean, env.getLocationState(VacuumEnvironment.LOCATION_A));
        assertEquals(VacuumEnvironment.LocationState.Clean, env.getLocationState(VacuumEnvironment.LOCATION_B));
    }

    @Test
    public void misplacedTilesAreCountedWithoutTheBlank() {
        MisplacedTilleHeuristicFunction h = new MisplacedTilleHeuristicFunction();
        // The final 0 is the delta for comparing doubles; the goal board scores 0.
        assertEquals(0, h.h(new EightPuzzleBoard(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8})), 0);
        // Tile 1 is out of place and the blank is not counted, giving 1.
        assertEquals(1, h.h(new EightPuzzleBoard(new int[]{1, 0, 2, 3, 4, 5, 6, 7, 8})), 0);
        // Tiles 1, 2 and 5 sit in positions 0, 1 and 2, all wrong, and the blank in position 5 is
        // ignored, giving 3.
        assertEquals(3, h.h(new EightPuzzleBoard(new int[]{1, 2, 5, 3, 4, 0, 6, 7, 8})), 0);
    }
}
