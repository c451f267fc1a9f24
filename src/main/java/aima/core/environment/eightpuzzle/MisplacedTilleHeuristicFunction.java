package aima.core.environment.eightpuzzle;

import aima.core.search.framework.HeuristicFunction;
import aima.core.util.datastructure.XYLocation;

public class MisplacedTilleHeuristicFunction implements HeuristicFunction {

    /**
     * The state must be an EightPuzzleBoard, or a ClassCastException is thrown.
     */
    public double h(Object state) {
        EightPuzzleBoard board = (EightPuzzleBoard) state;
        return getNumberOfMisplacedTiles(board);
    }
    
// checks and counts how many tiles are misplaced in the board
    private int getNumberOfMisplacedTiles(EightPuzzleBoard board)
    {
    	int numberOfMisplacedTiles = 0;
     	// The goal puts tile n at (n/3, n%3). The blank (0) is not a tile, so a board one slide
     	// from the goal scores 1 and the result ranges from 0 to 8.
     	if (!board.getLocationOf(1).equals(new XYLocation(0,1))) { numberOfMisplacedTiles++;}
     	if (!board.getLocationOf(2).equals(new XYLocation(0,2))) { numberOfMisplacedTiles++;}
     	if (!board.getLocationOf(3).equals(new XYLocation(1,0))) { numberOfMisplacedTiles++;}
     	if (!board.getLocationOf(4).equals(new XYLocation(1,1))) { numberOfMisplacedTiles++;}
     	if (!board.getLocationOf(5).equals(new XYLocation(1,2))) { numberOfMisplacedTiles++;}
     	if (!board.getLocationOf(6).equals(new XYLocation(2,0))) { numberOfMisplacedTiles++;}
     	if (!board.getLocationOf(7).equals(new XYLocation(2,1))) { numberOfMisplacedTiles++;}
     	if (!board.getLocationOf(8).equals(new XYLocation(2,2))) { numberOfMisplacedTiles++;}
     	   	
     	return numberOfMisplacedTiles;
    }
}
