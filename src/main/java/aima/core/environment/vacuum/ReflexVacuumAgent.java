/*
 * Implements a two-square reflex vacuum agent: each percept maps straight to an action, with no
 * memory of earlier steps.
 */
package aima.core.environment.vacuum;

import aima.core.agent.Action;
import aima.core.agent.AgentProgram;
import aima.core.agent.Percept;
import aima.core.agent.impl.AbstractAgent;
import aima.core.agent.impl.NoOpAction;

public class ReflexVacuumAgent extends AbstractAgent {

	public ReflexVacuumAgent() {
		super(new AgentProgram() {
			@Override
			public Action execute(Percept percept) {
				LocalVacuumEnvironmentPercept vep = (LocalVacuumEnvironmentPercept) percept;
				// Dirt is checked first, so the agent cleans its square before moving; at A it
				// moves right, at B it moves left, and anywhere else it does nothing.
				if (VacuumEnvironment.LocationState.Dirty == vep.getLocationState()) {
					return VacuumEnvironment.ACTION_SUCK;
				} else if ("A" == vep.getAgentLocation()) {
					return VacuumEnvironment.ACTION_MOVE_RIGHT;
				} else if ("B" == vep.getAgentLocation()) {
					return VacuumEnvironment.ACTION_MOVE_LEFT;
				} else {
					return NoOpAction.NO_OP;
				}
			}
		});
	}

}
